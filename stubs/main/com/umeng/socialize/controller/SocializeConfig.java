/*
 * Stand-in for the Umeng social SDK's service config (outside code no registry serves): no
 * platform single-sign-on handler is registered, so none is found for any request code.
 */
package com.umeng.socialize.controller;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
