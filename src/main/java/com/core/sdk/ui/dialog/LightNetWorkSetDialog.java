/*
 * Builds a titled alert in the light theme whose positive button opens the system wireless
 * settings and whose negative button only closes the dialog. The caller still has to show the
 * returned dialog.
 */
package com.core.sdk.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Tells that the network is off and offers the system's network settings.
 */
public final class LightNetWorkSetDialog {

    private LightNetWorkSetDialog() {
    }

    public static AlertDialog create(final Context context, String title, String message) {
        AlertDialog dialog = LightAlertDialog.create(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // The button labels are fixed literals, so they do not follow the app's locale resources.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                // The context may be an application or service context, and starting an activity
                // from one of those needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        // A null listener still closes the dialog, because alert dialog buttons dismiss after
        // their click.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
        return dialog;
    }
}
