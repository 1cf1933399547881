/*
 * Stand-in for the Umeng social SDK's UMSocialService (outside code no registry serves). Sign-in
 * and sharing services are not rebuilt: this one signs nobody in and shares nowhere.
 * Authorization reports an error through the caller's listener; a platform info request and a
 * share answer with a failure status (no platform is signed in) and no data.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.graphics.Bitmap;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

public class UMSocialService {

    /** The status reported for info and share requests: no platform has signed this user in. */
    private static final int STATUS_NOT_SIGNED_IN = -1;

    private final SocializeConfig config = new SocializeConfig();

    public SocializeConfig getConfig() {
        return config;
    }

    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        listener.onError(new SocializeException("no sign-in service for " + platform), platform);
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        listener.onStart();
        listener.onComplete(STATUS_NOT_SIGNED_IN, null);
    }

    public void setShareContent(String text) {
    }

    public void setShareImage(Bitmap image) {
    }

    /** Nothing is posted. */
    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        listener.onComplete(platform, STATUS_NOT_SIGNED_IN);
    }
}
