/*
 * Stand-in for the iFlytek speech SDK's synthesizer (outside code no registry serves). The speech
 * engine is a device service and is not rebuilt: this one makes no sound, but goes through an
 * utterance at a speaking pace on the main thread and reports it through the listener (begin,
 * progress, pause, resume, completed with code 0). Parameter "speed" (1-100, default 50) sets the
 * pace: about 200 ms a character at 50.
 */
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer implements ISpeechModule {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<String, String>();

    private String text;
    private int spoken;
    private boolean paused;
    private SynthesizerListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (text == null) {
                return;
            }
            int length = text.length();
            spoken = Math.min(spoken + 1, length);
            boolean done = spoken == length;
            if (done) {
                text = null;
            } else {
                handler.postDelayed(this, msPerChar());
            }
            try {
                listener.onSpeakProgress(done ? 100 : spoken * 100 / length);
                if (done) {
                    listener.onCompleted(0);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /** The engine is ready at once: onInit(this, 0) is posted to the main thread. */
    public SpeechSynthesizer(Context context, final InitListener initListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (initListener != null) {
                    initListener.onInit(SpeechSynthesizer.this, 0);
                }
            }
        });
    }

    public int setParameter(String key, String value) {
        parameters.put(key, value);
        return 0;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        handler.removeCallbacks(tick);
        this.text = text == null ? "" : text;
        this.spoken = 0;
        this.paused = false;
        this.listener = listener;
        try {
            listener.onBufferProgress(100);
            listener.onSpeakBegin();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        handler.postDelayed(tick, msPerChar());
        return 0;
    }

    public int pauseSpeaking(SynthesizerListener listener) {
        if (text != null && !paused) {
            paused = true;
            handler.removeCallbacks(tick);
            try {
                listener.onSpeakPaused();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public int resumeSpeaking(SynthesizerListener listener) {
        if (text != null && paused) {
            paused = false;
            try {
                listener.onSpeakResumed();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            handler.postDelayed(tick, msPerChar());
        }
        return 0;
    }

    /** Ends the utterance without reporting completion. */
    public int stopSpeaking(SynthesizerListener listener) {
        handler.removeCallbacks(tick);
        text = null;
        paused = false;
        return 0;
    }

    public boolean destroy() {
        stopSpeaking(listener);
        listener = null;
        return true;
    }

    private long msPerChar() {
        int speed = 50;
        try {
            speed = Integer.parseInt(parameters.get("speed"));
        } catch (Exception e) {
            // no speed set, or not a number: the default pace
        }
        return 200L * 50 / Math.max(1, Math.min(100, speed));
    }
}
