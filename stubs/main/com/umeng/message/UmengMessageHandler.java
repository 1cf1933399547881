/*
 * Stand-in for the Umeng push SDK's message handler (outside code no registry serves). The app
 * overrides dealWithCustomMessage; the push stand-in delivers no messages.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
