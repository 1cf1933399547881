/*
 * Lays out the game center page from top to bottom: a title bar with a logo and an optional back
 * button, a thin spacer row, the banner container, a second spacer row and the list container.
 * Both containers start empty and GONE, so only the title bar and spacer rows show until callers
 * fill them through the getters and make them visible.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.mibetia.gamecenter.util.BitmapLoader;

public class GameCenterView extends LinearLayout {
	private TitleBar titleBar;
	private SlideBanner bannerView; // 轮播广告图
	private LinearLayout contentLayout;
	private LoadMoreListView tabBar; // 导航标签
	private LinearLayout slideshowLayout; // 轮播广告图容器
	private LinearLayout listLayout; // 导航标签容器
	private final String TAG = GameCenterView.class.getSimpleName();

	// 内容
	public LinearLayout getContentLayout() {
		return contentLayout;
	}

	// warningImage图标
	public ImageView getWarningImage() {

		return titleBar.getWarningImg();
	}

	// 标题栏
	public TitleBar getTitleBarView() {
		return titleBar;
	}

	// 轮播广告图容器
	public LinearLayout getSlideshowviewlayout() {
		return slideshowLayout;
	}

	// 导航标签容器
	public LinearLayout getListviewlayout() {
		return listLayout;
	}

	public GameCenterView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {

		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		titleBar = new TitleBar(context);
		this.addView(titleBar);

		// The back button gets the drawable LayoutUtils.createStateDrawable builds from the normal
		// and selected back images, with a transparent background so only that image shows.
		titleBar.getLeftButton().setImageDrawable(
				LayoutUtils.createStateDrawable(
						BitmapLoader.getDrawable(context,
								"ewangamecentersdk/ewan_title_bar_back_nor.png"),
						BitmapLoader.getDrawable(context,
								"ewangamecentersdk/ewan_title_bar_back_sel.png")));
		titleBar.getLeftButton().setBackgroundColor(Color.TRANSPARENT);
		// The empty left filler and the title text are hidden, so the logo is the left-side
		// content of the title bar.
		titleBar.getLeftEmptyLayout().setVisibility(View.GONE);
		titleBar.getLeftImg().setImageBitmap(
				BitmapLoader.getBitmap(context, "ewangamecentersdk/ewan_logo.png"));
		titleBar.getTitleTv().setVisibility(View.GONE);
		// Read once at construction; changing GameCenterConfig.showBackButton later does not
		// update an existing view.
		if (cn.mibetia.gamecenter.config.GameCenterConfig.showBackButton) {
			titleBar.getLeftButton().setVisibility(View.VISIBLE);
		}else{
			titleBar.getLeftButton().setVisibility(View.GONE);
		}
		
		// 第一行空白区分
		View topview = LayoutUtils.createRowLayout(context, 1);
		this.addView(topview);

		// 轮播广告条
		slideshowLayout = new LinearLayout(context);
		LinearLayout.LayoutParams slideshowviewParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		slideshowLayout.setLayoutParams(slideshowviewParams);

		this.addView(slideshowLayout);
		// This spacer stays visible even while slideshowLayout is GONE.
		View bannerview = LayoutUtils.createRowLayout(context, 5);
		this.addView(bannerview);
		slideshowLayout.setVisibility(View.GONE);

		// 游戏列表
		listLayout = new LinearLayout(context);
		// As the last child with MATCH_PARENT height, the list container takes the space left
		// below the rows above it once it is made visible.
		LinearLayout.LayoutParams listviewParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listLayout.setLayoutParams(listviewParams);

		this.addView(listLayout);
		LinearLayout.LayoutParams initialParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(initialParams);
		listLayout.setVisibility(View.GONE);
	}
}
