/*
 * Builds a vertically stacked exit panel entirely in code. On top is an ad area holding one image.
 * Below it is a content block with a prompt label and a row that has a cancel button and an exit
 * button on either side of a divider image. The constructor stores the four size arguments before
 * initViews runs, because initViews reads them to size both blocks. collapse and expand then
 * switch the panel between two states by hiding or showing the ad area and replacing the content
 * block's size, background and label margin.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mibetia.gamecenter.util.BitmapLoader;
import cn.mibetia.gamecenter.util.DisplayUtil2;

public class ExitAdView extends LinearLayout {

	private TextView labelView;
	private ImageView adImage;
	private ImageView leftButton;
	private ImageView rightButton;

	private RelativeLayout adContainer;
	private LinearLayout contentLayout;

	private TextView backLabel;
	private TextView exitLabel;
	/**
	 * Pixel sizes handed straight to LayoutParams without dip conversion; the constructor
	 * overwrites all four of these defaults before initViews reads them.
	 */
	private int width = 260;
	private int height = 248;
	/**
	 * collapsedHeight sizes the content block while the ad area shows (initViews, expand);
	 * expandedHeight replaces it in collapse, when the ad area is gone.
	 */
	private int collapsedHeight = 85;
	private int expandedHeight = 105;
	// default
	private int defaultWidth = 220;
	private int defaultHeight = 220;

	public ExitAdView(Context context, String layoutAdBg,
			String layoutContentBg, String cancelButtonBg, String exitButtonBg,
			int labelColor, int cancelLabelColor, int exitLabelColor,
			int adWidth, int adHeight, int collapsedHeight, int expandedHeight) {
		super(context);
		this.width = adWidth;
		this.height = adHeight;
		this.collapsedHeight = collapsedHeight;
		this.expandedHeight = expandedHeight;
		// Must come after the field assignments above, since initViews builds its LayoutParams
		// from these fields and LayoutParams keeps the int values it was created with.
		initViews(context, layoutAdBg, layoutContentBg, cancelButtonBg,
				exitButtonBg, labelColor, cancelLabelColor, exitLabelColor);
	}

	private void initViews(Context context, String layoutAdBg,
			String layoutContentBg, String cancelButtonBg, String exitButtonBg,
			int labelColor, int cancelLabelColor, int exitLabelColor) {

		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		// A clickable root consumes touches that land on its empty areas, so they do not pass to
		// views behind the panel.
		setClickable(true);

		// 广告区域
		adContainer = new RelativeLayout(context);
		adContainer.setGravity(Gravity.CENTER_HORIZONTAL);
		adContainer.setBackgroundDrawable(BitmapLoader.getDrawable(context, layoutAdBg));
		// The ad area is added first, so it sits above the content block in this vertical layout.
		// Its height is the panel height minus DisplayUtil2.dipToPx(context, 10); if that call
		// returns 20, a height of 248 leaves 228 pixels.
		RelativeLayout.LayoutParams adContainerParams = new RelativeLayout.LayoutParams(
				width, height
						- DisplayUtil2.dipToPx(context, 10));
		adContainer.setLayoutParams(adContainerParams);
		addView(adContainer);

		// 游戏广告图片
		adImage = new ImageView(context);
		// MATCH_PARENT with these margins makes the ad image fill the ad area except for a top
		// inset and two equal side insets.
		RelativeLayout.LayoutParams adImageParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		adImageParams.topMargin = DisplayUtil2.dipToPx(context, 10);
		adImageParams.leftMargin = DisplayUtil2.dipToPx(context, 18);
		adImageParams.rightMargin = DisplayUtil2.dipToPx(context, 18);
		adImage.setLayoutParams(adImageParams);
		adContainer.addView(adImage);

		// 内容
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// The content block starts at collapsedHeight, the same state expand restores.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width, collapsedHeight);
		contentLayout.setBackgroundDrawable(BitmapLoader.getDrawable(context,
				layoutContentBg));
		contentLayout.setLayoutParams(layoutParams);
		addView(contentLayout);

		// 提示语
		labelView = new TextView(context);
		LinearLayout.LayoutParams labelViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		labelViewParams.gravity = Gravity.CENTER_HORIZONTAL;
		labelViewParams.topMargin = DisplayUtil2.dipToPx(context, 5);
		labelView.setLayoutParams(labelViewParams);
		labelView.setTextColor(labelColor);
		labelView.setTextSize(16f);
		contentLayout.addView(labelView);

		// buttonLayout spans the full width so the two button groups can pin to its left and right
		// edges while the divider image below centers between them.
		RelativeLayout buttonLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		buttonLayout.setLayoutParams(buttonLayoutParams);
		contentLayout.addView(buttonLayout);

		ImageView imageView = new ImageView(context);
		imageView
				.setImageDrawable(BitmapLoader.getDrawable(context,
						"ewangamecentersdk/cw_exitads_line.9.png"));
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		imageView.setLayoutParams(imageParams);
		buttonLayout.addView(imageView);

		// 按钮
		RelativeLayout negativeButtonContainer = new RelativeLayout(context);
		negativeButtonContainer.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams negativeButtonContainerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		negativeButtonContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		negativeButtonContainerParams
				.addRule(RelativeLayout.CENTER_VERTICAL);
		negativeButtonContainerParams.leftMargin = DisplayUtil2.dipToPx(context, 25);
		negativeButtonContainer.setLayoutParams(negativeButtonContainerParams);
		buttonLayout.addView(negativeButtonContainer);

		LinearLayout aLayout = new LinearLayout(context);
		aLayout.setOrientation(LinearLayout.HORIZONTAL);
		aLayout.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		negativeButtonContainer.addView(aLayout);

		leftButton = new ImageView(context);
		leftButton.setImageDrawable(cn.mibetia.gamecenter.util.BitmapLoader.getDrawable(
				context, cancelButtonBg));
		// Both icons get the same fixed size from DisplayUtil2.dipToPx, so the cancel and exit
		// groups match each other.
		RelativeLayout.LayoutParams leftButtonParams = new RelativeLayout.LayoutParams(
				cn.mibetia.gamecenter.util.DisplayUtil2.dipToPx(context, 42.3f),
				cn.mibetia.gamecenter.util.DisplayUtil2.dipToPx(context, 46.8f));
		leftButton.setLayoutParams(leftButtonParams);
		aLayout.addView(leftButton);

		RelativeLayout backLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		backLayout.setLayoutParams(backLayoutParams);
		aLayout.addView(backLayout);

		backLabel = new TextView(context);
		RelativeLayout.LayoutParams backLabelParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The top margin moves the label down inside its holder, whose MATCH_PARENT height follows
		// the row height set by the icon, so the text sits beside the icon rather than at its top
		// edge.
		backLabelParams.topMargin = cn.mibetia.gamecenter.util.DisplayUtil2.dipToPx(
				context, 14);
		backLabel.setLayoutParams(backLabelParams);
		// The captions are fixed here; callers can still change them through getBackTv and
		// getExitTv.
		backLabel.setText("取消");
		backLabel.setTextSize(15f);
		backLabel.setTextColor(cancelLabelColor);
		backLayout.addView(backLabel);

		// Exit group mirrors the cancel group on the right edge, with a 25 right margin.
		RelativeLayout positiveButtonContainer = new RelativeLayout(context);
		positiveButtonContainer.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams positiveButtonContainerParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		positiveButtonContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		positiveButtonContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
		positiveButtonContainerParams.rightMargin = DisplayUtil2.dipToPx(context, 25);
		positiveButtonContainer
				.setLayoutParams(positiveButtonContainerParams);
		buttonLayout.addView(positiveButtonContainer);

		LinearLayout bLayout = new LinearLayout(context);
		bLayout.setOrientation(LinearLayout.HORIZONTAL);
		bLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		positiveButtonContainer.addView(bLayout);

		rightButton = new ImageView(context);
		rightButton.setImageDrawable(cn.mibetia.gamecenter.util.BitmapLoader.getDrawable(
				context, exitButtonBg));
		RelativeLayout.LayoutParams rightButtonParams = new RelativeLayout.LayoutParams(
				cn.mibetia.gamecenter.util.DisplayUtil2.dipToPx(context, 42.3f),
				cn.mibetia.gamecenter.util.DisplayUtil2.dipToPx(context, 46.8f));
		rightButton.setLayoutParams(rightButtonParams);
		bLayout.addView(rightButton);

		RelativeLayout exitLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams exitLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		exitLayout.setLayoutParams(exitLayoutParams);
		bLayout.addView(exitLayout);

		exitLabel = new TextView(context);
		RelativeLayout.LayoutParams exitLabelParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		exitLabelParams.topMargin = cn.mibetia.gamecenter.util.DisplayUtil2.dipToPx(
				context, 14);
		exitLabel.setLayoutParams(exitLabelParams);
		exitLabel.setText("退出");
		exitLabel.setTextSize(15f);
		exitLabel.setTextColor(exitLabelColor);
		exitLayout.addView(exitLabel);
	}

	/**
	 * Hides the ad area with GONE so it takes no space. It then gives the content block
	 * expandedHeight and the drawable BitmapLoader returns for layoutAdBg, and moves the label
	 * down to a 20 top margin. New LayoutParams are built on every call, so repeated calls leave
	 * the same state.
	 */
	public void collapse(Context context, String layoutAdBg) {
		adContainer.setVisibility(View.GONE);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width, expandedHeight);
		contentLayout.setBackgroundDrawable(BitmapLoader.getDrawable(context, layoutAdBg));
		contentLayout.setLayoutParams(layoutParams);

		LinearLayout.LayoutParams labelViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		labelViewParams.gravity = Gravity.CENTER_HORIZONTAL;
		labelViewParams.topMargin = DisplayUtil2.dipToPx(context, 20);
		labelView.setLayoutParams(labelViewParams);
	}

	/**
	 * Reverses collapse: shows the ad area again and puts back collapsedHeight and the 5 top label
	 * margin that initViews used. The content background comes from layoutContentBg. Calling it
	 * with no prior collapse just reapplies the starting state.
	 */
	public void expand(Context context, String layoutContentBg) {
		adContainer.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width, collapsedHeight);
		contentLayout.setBackgroundDrawable(BitmapLoader.getDrawable(context,
				layoutContentBg));
		contentLayout.setLayoutParams(layoutParams);
		LinearLayout.LayoutParams labelViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		labelViewParams.gravity = Gravity.CENTER_HORIZONTAL;
		labelViewParams.topMargin = DisplayUtil2.dipToPx(context, 5);
		labelView.setLayoutParams(labelViewParams);
	}

	/**
	 * The getters return the live child views, so changes made through them show directly in this
	 * panel.
	 */
	public TextView getTextView() {
		return labelView;
	}

	public ImageView getAdImage() {
		return adImage;
	}

	public ImageView getLeftButton() {
		return leftButton;
	}

	public ImageView getRightButton() {
		return rightButton;
	}

	public TextView getExitTv() {
		return exitLabel;
	}

	public TextView getBackTv() {
		return backLabel;
	}

}
