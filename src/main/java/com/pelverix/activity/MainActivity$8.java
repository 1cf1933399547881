package com.pelverix.activity;

import android.content.DialogInterface;

final class MainActivity$8 implements DialogInterface.OnClickListener {
	MainActivity$8() {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// OK button of showMessageDialog; it only dismisses the dialog.
		dialog.dismiss();
	}
}
