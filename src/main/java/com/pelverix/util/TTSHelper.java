/*
 * Drives a speech synthesizer for one text at a time, with two flags that decide whether play
 * starts the text over or resumes it. setText replaces the text, and play, pause and stop move
 * between the states. release stops the speech and then destroys the engine.
 */
package com.pelverix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.iflytek.speech.InitListener;
import com.iflytek.speech.SpeechSynthesizer;
import com.iflytek.speech.SynthesizerListener;

/**
 * 朗读一页文字。播放状态由本类记住:读完一页仍算在播放,直到暂停或停止。
 */
public class TTSHelper {

    private final SpeechSynthesizer synthesizer;
    private final SynthesizerListener listener;
    private String text = "";
    private boolean playing = false;
    private boolean paused = false;

    public TTSHelper(Context context, SynthesizerListener listener, InitListener initListener) {
        this.listener = listener;
        this.synthesizer = new SpeechSynthesizer(context, initListener);
    }

    public String getText() {
        return text;
    }

    /**
     * 换了文字就从头读。
     */
    public void setText(String text) {
        // Null is stored as an empty string. Clearing paused makes the next play start the new
        // text rather than resume the old one.
        this.text = text == null ? "" : text;
        this.paused = false;
    }

    public void setVoiceParameters(int speed, String speaker) {
        synthesizer.setParameter("speed", String.valueOf(speed));
        if (speaker != null) {
            synthesizer.setParameter("voice_name", speaker);
        }
    }

    public void play() {
        // Play resumes only after a pause. In every other case, including after stop, the whole
        // text starts again.
        if (paused) {
            synthesizer.resumeSpeaking(listener);
        } else {
            synthesizer.startSpeaking(text, listener);
        }
        paused = false;
        playing = true;
    }

    public void pause() {
        // Pausing when not playing does nothing, so a second pause leaves paused set and the next
        // play still resumes.
        if (playing) {
            synthesizer.pauseSpeaking(listener);
            paused = true;
            playing = false;
        }
    }

    public void stop() {
        synthesizer.stopSpeaking(listener);
        paused = false;
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void release() {
        stop();
        synthesizer.destroy();
    }

    /**
     * 没有语音引擎时的提示。
     */
    public static void showDownloadDialog(Activity activity) {
        new AlertDialog.Builder(activity).setTitle("提示").setMessage("未找到语音朗读引擎,请先安装语音服务。")
                .setPositiveButton("确定", null).show();
    }
}
