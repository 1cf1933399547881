/*
 * Supplies alert dialogs and dialog builders fixed to the platform's light device-default alert
 * theme. The constructors are protected, so callers use the static create factories, and
 * subclasses keep the theme.
 */
package com.core.sdk.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Alert dialog in the light theme.
 */
public class LightAlertDialog extends AlertDialog {

    protected LightAlertDialog(Context context) {
        // The theme is passed at construction because a dialog's theme cannot be swapped once the
        // window exists.
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
    }

    public static LightAlertDialog create(Context context) {
        return new LightAlertDialog(context);
    }

    public static class Builder extends AlertDialog.Builder {

        protected Builder(Context context) {
            super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        }

        public static Builder create(Context context) {
            return new Builder(context);
        }
    }
}
