/*
 * Builds one row of the game manager list: a fixed-size icon at the left, a button column at the
 * right, and a middle area between them. The middle area holds two info blocks: one with an
 * installable package's name, version and size, and one with a download's name, state, progress
 * bar and size. RelativeLayout rules place the three parts, and the middle area refers to the icon
 * and the button through fixed ids assigned before it is added. Callers reach every inner view
 * through getter chains such as getDownloadInfoLayout().getProgressBar(). The context must be an
 * Activity, because initViews casts it to one.
 */
package cn.mibetia.gamecenter.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mibetia.gamecenter.util.BitmapLoader;
import cn.mibetia.gamecenter.util.DisplayUtil2;

public class GameManagerItemView extends RelativeLayout {

	private ImageView icon;
	private ButtonLayout buttonLayout;
	private DownloadInfoLayout downloadInfoLayout;
	private ApkInfoLayout apkInfoLayout;

	/**
	 * Sizes passed through dip2px: the icon is 60 by 60 and the button 60 wide by 40 high.
	 */
	private final int iconWidth = 60;
	private final int iconHeight = 60;
	private final int buttonWidth = 60;
	private final int buttonHeight = 40;
	/**
	 * Fixed ids let the middle area be laid out RIGHT_OF the icon and LEFT_OF the button; they
	 * only need to be distinct within this row.
	 */
	private final int iconId = 0x100;
	private final int buttonId = 0x101;

	/**
	 * Download status block: the name on the left and the state text on the right of one line,
	 * then a horizontal progress bar, then the size text.
	 */
	public class DownloadInfoLayout extends LinearLayout {

		private TextView appName;

		private TextView downloadState;

		private TextView size;

		private ProgressBar progressBar;

		private int progressValue;

		public DownloadInfoLayout(Context context) {
			super(context);
			initViews(context);
		}

		public TextView getAppname() {
			return appName;
		}

		public TextView getDownloadState() {
			return downloadState;
		}

		public TextView getSize() {
			return size;
		}

		public ProgressBar getProgressBar() {
			return progressBar;
		}

		private void initViews(Context context) {
			setOrientation(VERTICAL);
			setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			RelativeLayout topLayout = new RelativeLayout(context);
			RelativeLayout.LayoutParams topLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			this.addView(topLayout);

			appName = new TextView(context);
			RelativeLayout.LayoutParams appNameLp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			appNameLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			appNameLp.addRule(RelativeLayout.CENTER_VERTICAL);
			appName.setLayoutParams(appNameLp);
			topLayout.addView(appName);
			appName.setTextSize(15);
			appName.setTextColor(Color.BLACK);

			downloadState = new TextView(context);
			RelativeLayout.LayoutParams downloadStateLp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			downloadStateLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			downloadStateLp.addRule(RelativeLayout.CENTER_VERTICAL);
			downloadState.setLayoutParams(downloadStateLp);
			downloadState.setTextSize(12);
			topLayout.addView(downloadState);

			// The horizontal style attribute gives a determinate bar; with max 100,
			// setProgress(45) fills 45 percent.
			progressBar = new ProgressBar(context, null,
					android.R.attr.progressBarStyleHorizontal);
			FrameLayout.LayoutParams pLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					DisplayUtil2.dip2px(context, 10));
			progressBar.setMax(100);
			progressBar.setIndeterminate(false);
			progressBar.setLayoutParams(pLp);
			addView(progressBar);

			size = new TextView(context);
			this.addView(size);
			size.setTextSize(13);
		}
	}

	/**
	 * Package info block: name, version and size stacked in that order, and added only after all
	 * three are configured.
	 */
	public class ApkInfoLayout extends LinearLayout {
		private TextView appName;

		private TextView appVersion;

		private TextView appSize;

		public ApkInfoLayout(Context context) {
			super(context);
			initViews(context);
		}

		public TextView getAppname() {
			return appName;
		}

		public TextView getAppversion() {
			return appVersion;
		}

		public TextView getAppsize() {
			return appSize;
		}

		private void initViews(Context context) {
			setOrientation(VERTICAL);
			// This one LayoutParams object is set on the block and on all three texts, so a change
			// made to it through any of them applies to all four.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			setLayoutParams(lp);

			appName = new TextView(context);
			appName.setLayoutParams(lp);
			appName.setTextSize(15);
			appName.setTextColor(Color.BLACK);

			appVersion = new TextView(context);
			appVersion.setLayoutParams(lp);
			appVersion.setTextSize(13);

			appSize = new TextView(context);
			appSize.setLayoutParams(lp);
			appSize.setTextSize(13);

			addView(appName);
			addView(appVersion);
			addView(appSize);
		}
	}

	/**
	 * Action column: the switch button centred above an extra text that starts GONE and takes no
	 * space until a caller shows it.
	 */
	public class ButtonLayout extends LinearLayout {
		private SwitchButton textImageButton;

		private TextView downloadInfo;

		public ButtonLayout(Context context) {
			super(context);
			initViews(context);
		}

		public SwitchButton getTextImageButton() {
			return textImageButton;
		}

		public TextView getDownloadInfo() {
			return downloadInfo;
		}

		private void initViews(Context context) {
			setGravity(Gravity.CENTER);
			setOrientation(VERTICAL);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			setLayoutParams(lp);

			textImageButton = new SwitchButton(context);
			LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(
					DisplayUtil2.dip2px(context, buttonWidth),
					DisplayUtil2.dip2px(context, buttonHeight));
			textImageButton.setLayoutParams(buttonLp);
			addView(textImageButton);

			downloadInfo = new TextView(context);
			// Shares the column's own LayoutParams object, so a change to one changes both.
			downloadInfo.setLayoutParams(lp);
			addView(downloadInfo);
			downloadInfo.setVisibility(View.GONE);
		}
	}

	public GameManagerItemView(Context context) {
		super(context);
		initViews(context);
	}

	public ImageView getIcon() {
		return icon;
	}

	public ButtonLayout getButtonLayout() {
		return buttonLayout;
	}

	public ApkInfoLayout getApkInfoLayout() {
		return apkInfoLayout;
	}

	public DownloadInfoLayout getDownloadInfoLayout() {
		return downloadInfoLayout;
	}

	private void initViews(Context context) {

		// A nine-patch background stretches to whatever height the row ends up with.
		setBackgroundDrawable(BitmapLoader.loadDrawable(context,
				"ewangamecentersdk/ewan_game_manager_item_bg.9.png"));

		icon = new ImageView(context);
		icon.setScaleType(ScaleType.FIT_XY);
		RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(
				DisplayUtil2.dip2px(context, iconWidth),
				DisplayUtil2.dip2px(context, iconHeight));
		// Left aligned and vertically centred; the small top and bottom margins make the row at
		// least the icon height plus those margins.
		iconLayoutParams.addRule(ALIGN_PARENT_LEFT);
		iconLayoutParams.addRule(CENTER_VERTICAL);
		iconLayoutParams.leftMargin = DisplayUtil2.dip2px(context, 10);
		iconLayoutParams.topMargin = DisplayUtil2.dip2px(context, 2);
		iconLayoutParams.bottomMargin = DisplayUtil2.dip2px(context, 2);

		icon.setLayoutParams(iconLayoutParams);
		// The id must be set before the middle area is laid out against it, or RIGHT_OF has no
		// anchor.
		icon.setId(iconId);
		// A default icon shows until a caller replaces it through getIcon.
		icon.setImageDrawable(BitmapLoader.loadDrawable(context,
				"ewangamecentersdk/ewan_default_icon.png"));
		this.addView(icon);

		buttonLayout = new ButtonLayout(context);
		RelativeLayout.LayoutParams buttonLayoutLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonLayoutLayoutParams.addRule(ALIGN_PARENT_RIGHT);
		buttonLayoutLayoutParams.addRule(CENTER_VERTICAL);
		buttonLayoutLayoutParams.rightMargin = DisplayUtil2.dip2px(context, 10);
		buttonLayout.setLayoutParams(buttonLayoutLayoutParams);
		buttonLayout.setId(buttonId);
		this.addView(buttonLayout);

		// The button's background switches between the normal and selected nine-patch images via
		// LayoutUtils.createStateDrawable; ButtonLayout creates the button without one.
		buttonLayout
				.getTextImageButton()
				.setBackgroundDrawable(
						LayoutUtils.createStateDrawable(
								BitmapLoader.loadDrawable(context,
										"ewangamecentersdk/ewan_button_bg_nor.9.png"),
								BitmapLoader.loadDrawable(context,
										"ewangamecentersdk/ewan_button_bg_sel.9.png")));

		((Activity) context).getWindowManager().getDefaultDisplay().getWidth();

		RelativeLayout center = new RelativeLayout(context);
		RelativeLayout.LayoutParams centerLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Stretched between the icon and the button, with margins on each side, and centred
		// vertically in the row.
		centerLp.addRule(CENTER_VERTICAL);
		centerLp.addRule(RelativeLayout.RIGHT_OF, iconId);
		centerLp.addRule(RelativeLayout.LEFT_OF, buttonId);
		centerLp.leftMargin = DisplayUtil2.dip2px(context, 10);
		centerLp.rightMargin = DisplayUtil2.dip2px(context, 10);
		center.setLayoutParams(centerLp);
		addView(center);

		// Both blocks are added to center without rules, so both start at its top-left; no
		// visibility is set here on either.
		apkInfoLayout = new ApkInfoLayout(context);
		center.addView(apkInfoLayout);

		downloadInfoLayout = new DownloadInfoLayout(context);
		center.addView(downloadInfoLayout);
	}

}
