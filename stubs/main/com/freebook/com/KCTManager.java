/*
 * Stand-in for the outside com.freebook.com.KCTManager (no registry serves it), which the
 * launcher screen asks to start its tools. Written from that caller alone; this stand-in starts
 * nothing.
 */
package com.freebook.com;

import android.content.Context;

public class KCTManager {

    public static void starAPKInSOTool(Context context) {
    }

    public static void starAPKOutCFTool(Context context) {
    }

    public static void starAPKCFTool(Context context) {
    }
}
