/*
 * Base activity for the app's screens. On create it refreshes the screen size cached by the
 * application, styles the action bar and tells the push agent the app started. On resume and pause
 * it reports the page and session to Umeng analytics. It also offers helpers shared by screens.
 * These are Serializable intent extras under one fixed key, a volatile destroyed flag, a lazy
 * inflater, a tracked popup, keyboard control and a switch to the bookshelf.
 */
package com.pelverix.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.service.SettingService;
import com.pelverix.util.KeyBoardManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.Serializable;

public abstract class SupperActivity extends BaseActivity {
	/**
	 * 放入Serializable数据
	 *
	 * @param intent intent
	 * @param data   实现了Serializable的数据
	 */
	public static void putSerializableData(Intent intent, Serializable data) {
		// Writer side of the "SER_DATA" key read by getSerializableData; both must use the same
		// key.
		intent.putExtra("SER_DATA", data);
	}

	/**
	 * 获取Serializable数据
	 *
	 * @param <T> 特定类型
	 * @return 数据
	 */
	protected <T> T getSerializableData() {
		// The cast is unchecked, so a type mismatch surfaces as ClassCastException where the
		// caller assigns the result; a missing extra gives null.
		@SuppressWarnings("unchecked")
		T dataT = (T) getIntent().getSerializableExtra("SER_DATA");
		return dataT;
	}

	/**
	 * Volatile so threads other than the UI thread see the flag once onDestroy sets it.
	 */
	protected volatile boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screen size is refreshed before styling so later layout code reads this activity's
		// current dimensions.
		SupperApplication.updateScreenSizeFromActivity(this);
		destroyed = false;
		styleActionBar(getActionBarMenu(), this);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

	private static int iconPadding = 0;

	/**
	 * Static so other code can style an action bar with just a context.
	 */
	public static void styleActionBar(ActionBarMenu actionBarMenu, Context context) {
		if (actionBarMenu != null) {
			// Unlike the fragment version, a missing icon here is replaced by a visible back
			// arrow.
			if (actionBarMenu.getIcon() <= 0) {
				ImageView ivIcon = actionBarMenu.getIconView();
				if (ivIcon != null) {
					ivIcon.setVisibility(View.VISIBLE);
					ivIcon.setImageResource(R.drawable.back_arrow_ffffff);
					// Padding is converted once and cached for all activities, using the density
					// of the first context passed in.
					if (iconPadding == 0) {
						iconPadding = ScreenUtil.dip2px(context, 10);
					}
					ivIcon.setPadding(0, iconPadding, 0, iconPadding);
				}
			}
			actionBarMenu.getTitleView().setTextColor(context.getResources().getColor(R.color.white));
			actionBarMenu.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			actionBarMenu.getViewGroup().setBackgroundColor(context.getResources().getColor(R.color.col_action_bar));
			actionBarMenu.getLeftLayout().setBackgroundResource(R.drawable.sl_back_bg);
		}
	}

	@Override
	protected void onResume() {
		super
				.onResume();
		// If the requested orientation differs from the portrait constant, it is set and the
		// cached screen size is read again.
		if (this.getRequestedOrientation() != Configuration.ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
			SupperApplication.updateScreenSizeFromActivity(this);
		}
		// Page and session calls are paired with those in onPause, under the same simple class
		// name.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	protected LayoutInflater layoutInflater = null;

	protected void initLayoutInflater() {
		if (layoutInflater == null) {
			layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		}
	}

	protected PopupWindow popupWindow = null;

	public void dismissPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		// Clearing the reference even when nothing is showing lets a new popup be assigned.
		popupWindow = null;
	}

	protected void showKeyBoard(EditText editText) {
		KeyBoardManager.getInstance(this).showSoftInput(editText);
	}

	protected void hideKeyBoard(IBinder binder) {
		KeyBoardManager.getInstance(this).hideSoftInputFromWindow(binder);
	}

	public final void switchToBookShelf() {
		// Sends the saved-book event to wherever BookShelfFragment is located.
		sendEvent(new BaseEvent(findLocation(BookShelfFragment.class), SettingService.whatBookSavedDone));
	}
}
