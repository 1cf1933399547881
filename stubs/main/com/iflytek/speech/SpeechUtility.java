/*
 * Stand-in for the iFlytek speech SDK's utility (outside code no registry serves). The speech
 * engine is a device service that is not rebuilt; its stand-in, SpeechSynthesizer, is the one
 * engine this build has.
 */
package com.iflytek.speech;

import android.content.Context;

public class SpeechUtility {

    private static final String ENGINE_STAND_IN = "speech-stand-in";

    public static SpeechUtility getUtility(Context context) {
        return new SpeechUtility();
    }

    public String[] queryAvailableEngines() {
        return new String[]{ENGINE_STAND_IN};
    }
}
