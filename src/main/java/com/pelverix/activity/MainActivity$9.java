package com.pelverix.activity;

import android.content.DialogInterface;

final class MainActivity$9 implements DialogInterface.OnClickListener {
	MainActivity$9() {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Exit button of showUpdateDialog; it only dismisses the dialog, and the app keeps
		// running.
		dialog.dismiss();
	}
}
