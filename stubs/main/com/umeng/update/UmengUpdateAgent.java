/*
 * Stand-in for the Umeng update SDK's UmengUpdateAgent (outside code no registry serves), a small
 * working replacement: a check asks the update service (system property umeng.update.server) for
 * a version newer than the app's and posts to the listener 0 with the update, 1 when nothing is
 * newer, 3 when unreachable; with no listener an update shows its dialog.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class UmengUpdateAgent {

    private static final int STATUS_UPDATE = 0;
    private static final int STATUS_NO_UPDATE = 1;
    private static final int STATUS_TIMEOUT = 3;

    private static volatile UmengUpdateListener listener;

    /**
     * The key is ignored here, unlike the Umeng agent, which sends its app key with its update
     * requests.
     */
    public static void setAppkey(String appkey) {
    }

    public static void setChannel(String channel) {
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    /**
     * This checks on any network, unlike the Umeng agent, whose update by default checks only over
     * Wi-Fi.
     */
    public static void update(Context context) {
        check(context);
    }

    /**
     * This runs the same check as update, whereas the Umeng agent's forceUpdate checks even where
     * update's settings would skip the check.
     */
    public static void forceUpdate(Context context) {
        check(context);
    }

    public static void showUpdateDialog(final Context context, final UpdateResponse updateInfo) {
        new AlertDialog.Builder(context).setTitle("发现新版本 " + updateInfo.version).setMessage(updateInfo.text)
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(updateInfo.apkUrl));
                        request.setTitle("发现新版本 " + updateInfo.version);
                        request.setMimeType("application/vnd.android.package-archive");
                        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                    }
                }).show();
    }

    private static void check(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = STATUS_NO_UPDATE;
                UpdateResponse response = null;
                try {
                    int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("umeng.update.server",
                            "http://update.apphost.example") + "/check?versionCode=" + versionCode).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    InputStream in = connection.getInputStream();
                    JSONObject answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                    in.close();
                    if (answer.has("version")) {
                        status = STATUS_UPDATE;
                        response = new UpdateResponse(answer.getString("version"), answer.getString("text"), answer.getString("apkUrl"));
                    }
                } catch (Exception e) {
                    status = STATUS_TIMEOUT;
                }
                report(context, status, response);
            }
        }).start();
    }

    private static void report(final Context context, final int status, final UpdateResponse response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UmengUpdateListener l = listener;
                if (l != null) {
                    l.onUpdateReturned(status, response);
                } else if (status == STATUS_UPDATE) {
                    showUpdateDialog(context, response);
                }
            }
        });
    }
}
