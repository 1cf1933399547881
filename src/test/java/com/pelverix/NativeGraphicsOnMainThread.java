package com.pelverix;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import org.robolectric.nativeruntime.DefaultNativeRuntimeLoader;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Loads Robolectric's native graphics runtime on the test's main thread before each test's
 * application starts, and copies one pixel into a buffer there, so that the native helpers look up
 * their java.nio classes once, on this thread. Otherwise the first bitmap touched on a background
 * thread (an image loader or task thread) may do either there, and the JVM then aborts with
 * "JniConstants: Class not found: java/nio/FloatBuffer".
 */
public class NativeGraphicsOnMainThread implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        DefaultNativeRuntimeLoader.injectAndLoad();
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    }
}
