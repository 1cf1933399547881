/*
 * Stand-in for the iFlytek speech SDK's module type (outside code no registry serves): what an
 * InitListener is told has started. SpeechSynthesizer is the one module here.
 */
package com.iflytek.speech;

public interface ISpeechModule {
}
