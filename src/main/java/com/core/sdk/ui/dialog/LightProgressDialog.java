package com.core.sdk.ui.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Indeterminate progress dialog in the light theme, showing a message.
 */
public class LightProgressDialog extends ProgressDialog {

    protected LightProgressDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
    }

    public static LightProgressDialog create(Context context, CharSequence message) {
        LightProgressDialog dialog = new LightProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setMessage(message);
        return dialog;
    }

    /**
     * Shows the message in the given dialog, or in a new one when there is none; returns the dialog.
     */
    public static AlertDialog show(AlertDialog dialog, Context context, CharSequence message) {
        if (dialog == null) {
            dialog = create(context, message);
        } else {
            dialog.setMessage(message);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return dialog;
    }
}
