/*
 * Stand-in for the Umeng social SDK's OAuth helper (outside code no registry serves): the
 * sign-in stand-in signs nobody in, so no platform is ever authenticated.
 */
package com.umeng.socialize.utils;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class OauthHelper {

    public static boolean isAuthenticatedAndTokenNotExpired(Context context, SHARE_MEDIA platform) {
        return false;
    }
}
