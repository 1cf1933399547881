package com.pelverix;

import org.robolectric.nativeruntime.DefaultNativeRuntimeLoader;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Loads Robolectric's native graphics runtime on the test's main thread before each test's
 * application starts. Otherwise the first bitmap touched on a background thread (an image loader
 * or task thread) may load it there, and the JVM then aborts with "JniConstants: Class not found:
 * java/nio/FloatBuffer".
 */
public class NativeGraphicsOnMainThread implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        DefaultNativeRuntimeLoader.injectAndLoad();
    }
}
