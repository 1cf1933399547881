/*
 * Lays out one game row in code. A fixed icon sits on the left. To its right is a text column with
 * the name, a star rating with its label, and an info line. On the right is a download button with
 * a thin progress bar over its lower edge. Every part is created in initViews and exposed through
 * getters, so callers fill in the data and drive download progress without touching layout.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mibetia.gamecenter.util.BitmapLoader;
import cn.mibetia.gamecenter.util.DisplayUtil2;

public class GameItemView2 extends RelativeLayout {

	private ImageView icon; // 图标
	private TextView nameView;// 游戏名
	private TextView infoView; // 游戏信息
	private TextView levelInfoView;
	private Button downloadBtn; // 下载按钮
	private ProgressBar progressBar; // 进度条
	private StarRatingBar levelView; // 等级

	/**
	 * The icon needs an id because the text column's RIGHT_OF rule refers to it; the value must
	 * differ from the other ids among this row's children.
	 */
	private final int iconId = 256;
	private final int buttonHeight = 45;
	/**
	 * Public and static, so it can be read without an instance; initViews passes it through
	 * DisplayUtil2.dipToPx to set the row height.
	 */
	public static final int itemHeight = 70;
	private final int buttonWidth = 70;
	private final int iconWidth = 60;
	private final int iconHeight = 60;

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public ImageView getIcon() {
		return icon;
	}

	public TextView getLevelInfo() {
		return levelInfoView;
	}

	public TextView getName() {
		return nameView;
	}

	public TextView getInfo() {
		return infoView;
	}

	public Button getDownloadBtn() {
		return downloadBtn;
	}

	public StarRatingBar getLevel() {
		return levelView;
	}

	public GameItemView2(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		setBackgroundColor(Color.WHITE);
		setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil2.dipToPx(
						context, itemHeight)));

		// Icon
		icon = new ImageView(context);
		// FIT_XY stretches any image to the fixed 60 by 60 box without keeping its aspect ratio;
		// the default icon set below shows until a caller replaces it.
		icon.setScaleType(ScaleType.FIT_XY);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
				DisplayUtil2.dipToPx(context, iconWidth),
				DisplayUtil2.dipToPx(context, iconHeight));
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		iconParams.leftMargin = DisplayUtil2.dipToPx(context, 10);
		icon.setLayoutParams(iconParams);
		icon.setId(iconId);
		icon.setImageDrawable(BitmapLoader.getDrawable(context,
				"ewangamecentersdk/ewan_default_icon.png"));
		addView(icon);

		// 名字，信息
		LinearLayout textLayout = new LinearLayout(context);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// icon.getId() is read at this point, so the setId call above must stay before this line
		// or the rule gets no usable id; CENTER_VERTICAL centers the column in the row.
		textLayoutParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
		textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		textLayoutParams.leftMargin = DisplayUtil2.dipToPx(context, 5);
		textLayout.setLayoutParams(textLayoutParams);
		addView(textLayout);

		nameView = new TextView(context);
		nameView.setTextSize(19);
		nameView.setTextColor(Color.BLACK);
		nameView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		// The name, rating label and info line are each capped at one line so the column fits the
		// fixed row height.
		nameView.setMaxLines(1);
		textLayout.addView(nameView);

		LinearLayout levelLayout = new LinearLayout(context);
		levelLayout.setOrientation(LinearLayout.HORIZONTAL);
		levelLayout.setGravity(Gravity.CENTER);
		levelLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		textLayout.addView(levelLayout);
		levelView = new StarRatingBar(context, 1.6f);
		RelativeLayout.LayoutParams levelaparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		levelView.setLayoutParams(levelaparams);
		levelLayout.addView(levelView);
		levelInfoView = new TextView(context);
		RelativeLayout.LayoutParams levelinfoparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		levelInfoView.setLayoutParams(levelinfoparams);
		levelInfoView.setTextSize(14.0f);
		levelInfoView.setTextColor(Color.rgb(102, 102, 102));
		levelInfoView.setMaxLines(1);
		levelLayout.addView(levelInfoView);

		infoView = new TextView(context);
		infoView.setTextSize(14);
		infoView.setTextColor(Color.rgb(102, 102, 102));
		infoView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		infoView.setMaxLines(1);
		textLayout.addView(infoView);

		// A fixed 70 by 45 box pinned to the right edge with a 10 right margin; the button fills
		// it and the progress bar lies over its bottom.
		RelativeLayout buttonContainer = new RelativeLayout(context);
		RelativeLayout.LayoutParams buttonContainerParams = new RelativeLayout.LayoutParams(
				DisplayUtil2.dipToPx(context, buttonWidth),
				DisplayUtil2.dipToPx(context, buttonHeight));
		buttonContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
		buttonContainerParams.rightMargin = DisplayUtil2.dipToPx(context, 10);
		buttonContainer.setLayoutParams(buttonContainerParams);
		this.addView(buttonContainer);

		// 下载按钮
		downloadBtn = new Button(context);
		RelativeLayout.LayoutParams downloadBtnParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		downloadBtn.setLayoutParams(downloadBtnParams);
		buttonContainer.addView(downloadBtn);

		final Drawable stateDrawable = LayoutUtils.createStateDrawable(BitmapLoader.getDrawable(context,
		"ewangamecentersdk/ewan_button_bg_nor.9.png"),
		BitmapLoader.getDrawable(context,
		"ewangamecentersdk/ewan_button_bg_sel.9.png"));
		downloadBtn.setBackgroundDrawable(stateDrawable);

		// 进度条
		progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil2.dipToPx(context, 4));
		progressBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		progressBar.setLayoutParams(progressBarParams);
		// With a max of 100, progress works as a percentage: a value of 40 fills 40% of the bar's
		// width.
		progressBar.setMax(100);
		progressBar.setIndeterminate(false);
		buttonContainer.addView(progressBar);
	}

}
