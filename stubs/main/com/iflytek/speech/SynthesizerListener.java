/*
 * Stand-in for the iFlytek speech SDK's synthesis listener (outside code no registry serves):
 * the callbacks through which SpeechSynthesizer reports speaking. Callers extend Stub.
 */
package com.iflytek.speech;

import android.os.RemoteException;

public interface SynthesizerListener {

    void onSpeakBegin() throws RemoteException;

    void onSpeakProgress(int progress) throws RemoteException;

    void onBufferProgress(int progress) throws RemoteException;

    void onSpeakPaused() throws RemoteException;

    void onSpeakResumed() throws RemoteException;

    /** code 0: the text was spoken to its end. */
    void onCompleted(int code) throws RemoteException;

    abstract class Stub implements SynthesizerListener {
    }
}
