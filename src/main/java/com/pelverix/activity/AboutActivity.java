/*
 * Screen that shows the app name followed by its version name, and the app's launcher icon, in the
 * act_about layout under an action bar titled with ActionBarMenu.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.service.SettingService;

import roboguice.inject.InjectView;

/**
 * 关于我们Activity
 */
public class AboutActivity extends SupperActivity {

	@InjectView(R.id.act_about_app_version_name_and_code)
	TextView versionText;
	@InjectView(R.id.act_about_icon_iv)
	ImageView iconView;

	public static Intent createIntent(Context context) {
		return new Intent(context, AboutActivity.class);
	}

	@Override
	protected int getContentView() {
		return R.layout.act_about;
	}

	@Override
	protected ActionBarMenu onActionBarCreate() {
		return new ActionBarMenu("关于");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each step has its own try block, so a failure reading the version does not stop the icon
		// from loading; errors are only printed and leave the view as the layout defines it.
		try {
			versionText.setText(getResources().getString(R.string.app_name) + " "
					+ SettingService.getVersionNameOf(AboutActivity.this));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Uses this app's own package name, so the icon comes from the installed package
			// entry.
			Drawable drawable = getPackageManager().getApplicationIcon(getPackageName());
			iconView.setImageDrawable(drawable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
