/*
 * Posts one action string to the action stat path on its own thread. run builds the JSON body
 * {"action": action} and posts it with HttpWorker using the application context. It logs success
 * only when the state code equals "2000000". Any other code is only logged, and any exception is
 * caught and logged, so nothing is retried or stored.
 */
package cn.uc.un.sdk.common.log;

import android.util.Log;

import cn.uc.un.sdk.common.AppContext;
import cn.uc.un.sdk.common.http.HttpWorker;
import cn.uc.un.sdk.common.http.request.Response2;
import cn.uc.un.sdk.common.util.JsonUtil;

import org.json.JSONObject;

final class ActionUploadThread extends Thread {
    final String action;

    ActionUploadThread(String action) {
        super();
        this.action = action;
    }

    @Override
    public void run() {
        Log.i(SDKLogUploader.TAG, "action upload: " + action);

        // 获取上传日志地址
        String url = LogFileManager.getStatUrl(LogType.ACTION);

        JSONObject params = new JSONObject();
        JsonUtil.putValue(params, "action", action);

        try {
            Response2 resp = HttpWorker.post(url, params, AppContext.applicationContext);
            JSONObject state = resp.getState();
            // Reads the "code" key from the state object, defaulting to "" when it is missing.
            String responseCode = JsonUtil.getJsonString(state, "code", "");;
            Log.i(SDKLogUploader.TAG, "responceCode: " + responseCode);
            if ("2000000".equals(responseCode)) {
                Log.i(SDKLogUploader.TAG, "action upload success");
            }

        } catch (Exception e) {
            Log.e("Interface Exception", "行为日志上传失败" + e.getMessage());
        }
    }
}
