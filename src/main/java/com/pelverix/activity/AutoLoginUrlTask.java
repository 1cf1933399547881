/*
 * Once the base login check succeeds, appends the signed-in account and the channel as query
 * parameters to WebViewActivity's url, stores the result back into the activity and loads it in
 * its WebView.
 */
package com.pelverix.activity;

import android.content.Context;

import com.pelverix.base.SupperApplication;
import com.pelverix.task.CheckLoginTask;
import com.pelverix.util.StringUtil;

class AutoLoginUrlTask extends CheckLoginTask {

    final WebViewActivity activity;

    AutoLoginUrlTask(WebViewActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected void onSuccess(Object object) throws Exception {
        appendUserParams((java.lang.Void) object);
    }

    protected void appendUserParams(Void result) throws Exception {
        StringBuffer sb = new StringBuffer(activity.url);
        String userId = StringUtil.toLowerSafe(getAccount().name);
        if (activity.url.indexOf("?") >= 0) {
            sb.append("&");
        } else {
            sb.append("?");
        }
        sb = sb.append("userFrom=android_aireader&userId=" + userId + "&channelId="+ SupperApplication.getChannel());
        activity.url = sb.toString();
        activity.webView.loadUrl(activity.url);
    }

}
