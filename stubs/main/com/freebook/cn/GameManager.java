/*
 * Stand-in for the outside com.freebook.cn.GameManager (no registry serves it), which the
 * launcher screen asks to start its tool. Written from that caller alone; this stand-in starts
 * nothing.
 */
package com.freebook.cn;

import android.content.Context;

public class GameManager {

    public static void starAPKtTool(Context context) {
    }
}
