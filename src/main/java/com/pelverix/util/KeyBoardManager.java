/*
 * A thin wrapper over the system InputMethodManager. getInstance builds a new wrapper on every
 * call and caches nothing.
 */
package com.pelverix.util;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard.
 */
public class KeyBoardManager {

    private final InputMethodManager imm;

    private KeyBoardManager(Context context) {
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static KeyBoardManager getInstance(Context context) {
        return new KeyBoardManager(context);
    }

    public void showSoftInput(EditText editText) {
        // The field is focused first so the soft keyboard has a target view.
        editText.requestFocus();
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideSoftInputFromWindow(IBinder windowToken) {
        // Flags 0 means no conditions are placed on hiding.
        imm.hideSoftInputFromWindow(windowToken, 0);
    }
}
