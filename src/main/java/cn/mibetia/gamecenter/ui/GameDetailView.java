/*
 * Lays out the game detail page: a title bar reading 游戏详情 with a back button, a spacer row, and a
 * content area that starts GONE. The content area is a RelativeLayout with the game's summary row
 * pinned to the top and a download bar pinned to the bottom. A scroll view between them holds the
 * screenshot gallery and the description under two section titles. The summary row is a
 * GameItemView2, and its child views are copied into this class's fields so callers fill icon,
 * name, rating and download state through this view's getters.
 */
package cn.mibetia.gamecenter.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.mibetia.gamecenter.util.BitmapLoader;
import cn.mibetia.gamecenter.util.DisplayUtil2;

public class GameDetailView extends LinearLayout {

	private TitleBar titleBar; // 标题栏

	private ImageView icon; // 图标
	private TextView nameView;// 游戏名
	private TextView infoView; // 游戏信息
	private StarRatingBar levelView; // 等级
	private TextView levelInfoView;

	private TextView briefView; // 游戏简介

	private ProgressButtonView bigProgressButton;
	private Button smallDownloadBtn; // 下载按钮
	private Button bigDownloadBtn; // 下载按钮
	private ProgressBar smallProgressBar; // 进度条

	private RelativeLayout detailContent;

	private ImageGalleryView imageGallery; // 水平滚动图片布局中的图片

	private final String TAG = GameDetailView.class.getSimpleName();
	private final int gapHeight = 30;
	private final int imageHeight = 130;
	private final int bigButtonHeight = 50; // 底部下载栏下载按钮高度
	private final int bottomBarHeight = 64; // 底部下载栏的高度
	/**
	 * Ids for the two anchored children; the scroll view's ABOVE and BELOW rules find them by
	 * these values, so they must be set and must differ within detailContent.
	 */
	private final int contentId = 256; // 内容布局Id
	private final int bottomBarId = 257; // 底部下载栏Id

	public ImageGalleryView getHorizontalScrollLayoutView2() {
		return imageGallery;
	}

	// 内容布局
	public RelativeLayout getContentView() {
		return detailContent;
	}

	// 图标
	public ImageView getIcon() {
		return icon;
	}

	// 游戏名
	public TextView getName() {
		return nameView;
	}

	// 游戏信息
	public TextView getInfo() {
		return infoView;
	}

	// 进度条
	public ProgressBar getSmallProgressBar() {
		return smallProgressBar;
	}

	// 下载按钮
	public Button getSmallDownloadBtn() {
		return smallDownloadBtn;
	}

	public Button getBigDownloadBtn() {
		return bigDownloadBtn;
	}

	public ProgressButtonView getBigProgressButton() {
		return bigProgressButton;
	}

	// 等级
	public StarRatingBar getLevel() {
		return levelView;
	}

	public TextView getLevelInfo() {
		return levelInfoView;
	}

	// 简介信息
	public TextView getBriefTextView() {
		return briefView;
	}

	public TitleBar getTitleBarView() {
		return titleBar;
	}

	public ImageView getWarningImage() {

		return titleBar.getWarningImg();
	}

	public GameDetailView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		this.setBackgroundColor(Color.WHITE);
		// 标题栏
		titleBar = new TitleBar(context);
		this.addView(titleBar);
		// The title text is shown and the left image hidden, the reverse of the title bar setup in
		// GameCenterView.
		titleBar.getTitleTv().setText("游戏详情");
		titleBar.getLeftImg().setVisibility(View.GONE);

		titleBar.getLeftButton().setImageDrawable(
				LayoutUtils.createStateDrawable(
						BitmapLoader.getDrawable(context,
								"ewangamecentersdk/ewan_title_bar_back_nor.png"),
						BitmapLoader.getDrawable(context,
								"ewangamecentersdk/ewan_title_bar_back_sel.png")));
		titleBar.getLeftButton().setBackgroundColor(Color.TRANSPARENT);
		titleBar.getLeftEmptyLayout().setVisibility(View.GONE);

		// 第一行空白区分
		this.addView(LayoutUtils.createRowLayout(context, 2));

		detailContent = new RelativeLayout(context);
		this.addView(detailContent);
		detailContent.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		detailContent.setGravity(Gravity.CENTER_HORIZONTAL);
		// Starts hidden; getContentView gives callers access to show it.
		detailContent.setVisibility(View.GONE);

		LinearLayout upperLayout = new LinearLayout(context);
		upperLayout.setId(contentId);
		RelativeLayout.LayoutParams upperParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		upperParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		upperLayout.setLayoutParams(upperParams);
		detailContent.addView(upperLayout);

		GameItemView2 gi2 = new GameItemView2(context);
		upperLayout.addView(gi2);

		// These fields alias the views inside gi2, so setting text or images through this class's
		// getters changes the summary row itself.
		icon = gi2.getIcon();
		nameView = gi2.getName();
		infoView = gi2.getInfo();
		smallDownloadBtn = gi2.getDownloadBtn();
		smallProgressBar = gi2.getProgressBar();
		levelView = gi2.getLevel();
		levelInfoView = gi2.getLevelInfo();

		smallDownloadBtn.setTextColor(Color.WHITE);
		smallDownloadBtn.setTextSize(19);
		// 灰色分割线
		upperLayout
				.addView(LayoutUtils.createRowLayout(context, 2));

		// 底部下载栏
		LinearLayout bottomDownloadBar = new LinearLayout(context);
		bottomDownloadBar.setId(bottomBarId);
		bottomDownloadBar.setGravity(Gravity.CENTER);
		bottomDownloadBar.setBackgroundColor(0xFFDDDDDD);
		// Full width, with a height from DisplayUtil2.dipToPx; ALIGN_PARENT_BOTTOM keeps the bar
		// at the bottom of detailContent.
		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				DisplayUtil2.dipToPx(context, bottomBarHeight));
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomDownloadBar.setLayoutParams(bottomParams);
		detailContent.addView(bottomDownloadBar);
		// The cast requires an Activity as context; any other Context throws ClassCastException
		// here. The button width is the display width minus DisplayUtil2.dipToPx(context, 20); if
		// that returns 40 on a 1080-pixel-wide display, the button is 1040 pixels wide.
		int width = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth()
				- DisplayUtil2.dipToPx(context, 20);

		bigProgressButton = new ProgressButtonView(context);
		LinearLayout.LayoutParams bdbParams = new LinearLayout.LayoutParams(
				width, DisplayUtil2.dipToPx(context, bigButtonHeight));
		bigProgressButton.setLayoutParams(bdbParams);
		bottomDownloadBar.addView(bigProgressButton);

		ScrollView scrollView = new ScrollView(context);
		RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Placed between the upper layout and the bottom bar through their ids; MATCH_PARENT with
		// both rules gives it only the height left between them, and longer content scrolls there.
		scrollViewParams.addRule(RelativeLayout.ABOVE, bottomDownloadBar.getId());
		scrollViewParams.addRule(RelativeLayout.BELOW, upperLayout.getId());
		scrollView.setLayoutParams(scrollViewParams);
		detailContent.addView(scrollView);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// ScrollView accepts only one direct child, so every section goes into this single
		// vertical layout.
		scrollView.addView(content);

		// 图片预览布局 标题
		LinearLayout imageTitle = createSectionTitle(context, "图片预览");
		content.addView(imageTitle);

		imageGallery = new ImageGalleryView(context);
		content.addView(imageGallery);

		// 游戏简介 标题

		LinearLayout briefTitle = createSectionTitle(context, "游戏简介");
		content.addView(briefTitle);

		// 游戏简介 文本内容
		RelativeLayout descLayout = new RelativeLayout(context);
		descLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		content.addView(descLayout);

		briefView = new TextView(context);
		briefView.setTextColor(Color.BLACK);
		briefView.setTextSize(16);
		// Adds 1.3 pixels of extra space per line and multiplies the line height by 1.3.
		briefView.setLineSpacing(1.3f, 1.3f);
		RelativeLayout.LayoutParams briefViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// setMargins takes pixels, so these side margins are not passed through DisplayUtil2 like
		// the other sizes.
		briefViewParams.setMargins(30, 0, 25, 0);
		briefView.setLayoutParams(briefViewParams);
		descLayout.addView(briefView);

	}

	/**
	 * Returns an unattached row whose height comes from DisplayUtil2.dipToPx(context, 40). The row
	 * holds the title between two 0xFFAAAAAA lines built by LayoutUtils, and the order of the
	 * addView calls puts line, title, line. The caller adds the row to its parent.
	 */
	private LinearLayout createSectionTitle(Context context, String titleText) {

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DisplayUtil2.dipToPx(context, 40)));

		TextView text = new TextView(context);
		text.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		text.setText(titleText);
		text.setTextColor(0xFF000000);

		View line1 = LayoutUtils.createColoredFixedLayout(context, 10, 1, 0xFFAAAAAA); 
		layout.addView(line1);
		layout.addView(text);
		View line2 = LayoutUtils.createColoredRowLayout(context, 1, 0xFFAAAAAA);
		layout.addView(line2);

		return layout;
	}
}
