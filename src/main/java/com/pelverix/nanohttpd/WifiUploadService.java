/*
 * Runs the file-transfer HTTP server inside an Android service and reports its state as an event
 * to the bookshelf screen. The static start stores the listener and starts the service; creation
 * builds an MHTTPD on the local IP and PORT, hands it that listener and starts it, and
 * notifyStatus sends the result. Server, address and listener are static, so all instances share
 * them, and destroy or stop clears them.
 */
package com.pelverix.nanohttpd;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.BaseService;
import com.core.sdk.utils.NetworkUtil;
import com.google.inject.Inject;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.service.SettingService;

import java.util.HashMap;

public class WifiUploadService extends BaseService {

    private static final String TAG = "MService";

    /** the port; the setting "wifi.upload.port" moves it (tests pick a free one) */
    private static final int PORT = Integer.getInteger("wifi.upload.port", 15612);

    @Inject
    NetworkUtil networkUtil;

    private static MHTTPD server = null;

    private static String ipAddress = null;

    private static WifiUploadListener listener = null;


    @Override
    protected void doCreate() {
        startServer();
    }

    private void startServer() {
        try {
            // Kept because getUrl builds the reported URL from it.
            ipAddress = getIpAddress();
            server = new MHTTPD(ipAddress, PORT, getApplicationContext());
            server.setListener(listener);//设置监听
            server.start(startCallback);
        } catch (Exception e) {//启动服务失败
            // On any startup failure the partly built server is stopped and dropped, and the
            // screen is told it did not start.
            if (server != null) {
                server.stop();
            }
            server = null;
            notifyStatus(false);
        }

    }

    MHTTPD.StartCallBack startCallback = new MHTTPD.StartCallBack() {

        @Override
        public void onStarted(boolean s) {
            notifyStatus(s);//通知服务启动状态
        }
    };

    @Override
    protected void doDestroy() {
        if (server != null) {
            server.setListener(null);
            server.stop();
        }
        listener = null;
        server = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A further start request while the server is alive re-sends the running status and URL.
        int result = super.onStartCommand(intent, flags, startId);
        if (server != null) {
            boolean b = server.isAlive();
            if (b) {
                notifyStatus(b);
            }
        }
        return result;
    }

    private void notifyStatus(Boolean b) {
        BaseEvent event = new BaseEvent(findLocation(BookShelfFragment.class), SettingService.whatEvent20);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("started", b.toString());//传入服务状态
        hashMap.put("url", getUrl());//传入url
        event.setExtra(hashMap);

        sendEvent(event);

    }

    private String getUrl() {
        return "http://" + ipAddress + ":" + PORT;
    }

    public String getIpAddress() {
        return networkUtil.getLocalIpAddress(this);
    }

    /**
     * The listener must be stored before the service is created, because startServer reads it; a
     * null listener starts nothing.
     */
    public static void start(WifiUploadListener listener, Context context) {
        if (listener != null) {
            WifiUploadService.listener = listener;
            Intent intent = new Intent(context, WifiUploadService.class);
            context.startService(intent);
        }
    }

    public static void stop(Context context) {
        Intent intent = new Intent(context, WifiUploadService.class);
        context.stopService(intent);
        WifiUploadService.listener = null;
    }
}
