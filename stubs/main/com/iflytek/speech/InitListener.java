/*
 * Stand-in for the iFlytek speech SDK's init listener (outside code no registry serves): status 0
 * means the module is ready.
 */
package com.iflytek.speech;

public interface InitListener {

    void onInit(ISpeechModule module, int status);
}
