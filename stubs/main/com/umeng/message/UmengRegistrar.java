/*
 * Stand-in for the Umeng push SDK's device registrar (outside code no registry serves). Push
 * is not rebuilt: the device is never registered, so it has no registration id ("").
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    public static String getRegistrationId(Context context) {
        return "";
    }
}
