/*
 * Stand-in for the Umeng social SDK's UMSocialService (outside code no registry serves). Sign-in
 * services are not rebuilt: this one signs nobody in. Authorization reports an error through the
 * caller's listener, and a platform info request answers with a failure status and no data.
 */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

public class UMSocialService {

    /** The status getPlatformInfo reports: no platform has signed this user in. */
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
}
