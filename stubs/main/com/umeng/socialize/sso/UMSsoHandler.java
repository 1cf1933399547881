/*
 * Stand-in for the Umeng social SDK's single-sign-on handler (outside code no registry serves):
 * takes a platform's activity result. The social stand-in registers none.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public interface UMSsoHandler {

    void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
