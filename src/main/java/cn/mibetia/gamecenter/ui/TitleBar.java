/*
 * Builds a 50dp title bar in code, with no XML. The left side is a horizontal row: spacer, image
 * button, icon, and a text column holding the single-line title. The right side is a container
 * holding a download button whose size comes from its bitmap. A small warning badge is pinned to
 * that button's top-right corner and starts hidden. Callers fill in text, images and listeners,
 * and toggle the badge, through the getters.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mibetia.gamecenter.util.BitmapLoader;
import cn.mibetia.gamecenter.util.DisplayUtil2;

public class TitleBar extends RelativeLayout{

	private ImageButton leftButton;
	private Button rightButton;
	private TextView titleTv;
	private ImageView leftImg;
	private LinearLayout leftEmptyLayout;
	private ImageView warningImg;
	/**
	 * A fixed id is needed because the badge's ALIGN_TOP and ALIGN_RIGHT rules refer to the button
	 * by id. The rules only resolve when the button is a sibling in the same RelativeLayout.
	 */
	private final int rightButtonId = 256;
	/**
	 * setupViews sizes the bar from barHeightDp, not from this public constant, so the two values
	 * must be changed together to stay equal.
	 */
	public static final int titleBarHeightDp = 50;
	private final int barHeightDp = 50;
	/**
	 * The left button's height at its layout line is the literal 45, not this field, so changing
	 * the field alone has no effect.
	 */
	private final int leftButtonHeightDp = 45;
	private Bitmap  warningBitmap;
	public TitleBar(Context context) {
		super(context);
		setupViews(context);
	}
	
	private void setupViews(Context context) {
		// The inherited LayoutParams here is RelativeLayout.LayoutParams: full width, with height
		// converted from 50dp to pixels for the screen density.
		LayoutParams barLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,DisplayUtil2.dipToPx(context,barHeightDp));
		setLayoutParams(barLayoutParams);
		
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundDrawable(BitmapLoader.loadDrawable(context, "ewangamecentersdk/ewan_title_bar_bg.9.png"));
		
		//左边布局
		LinearLayout ll = new LinearLayout(context);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams llRLParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llRLParams.addRule(RelativeLayout.CENTER_VERTICAL);
		ll.setLayoutParams(llRLParams);
		addView(ll);
		
		//------>把左边按钮及文字部分用空布局隔开
		leftEmptyLayout = LayoutUtils.createColumnLayout(context, 20);
		ll.addView(leftEmptyLayout);
		
		//左边按钮
		leftButton = new ImageButton(context);
		LayoutParams leftBtnParams = new LayoutParams(DisplayUtil2.dipToPx(context,50),DisplayUtil2.dipToPx(context,45));
		leftButton.setLayoutParams(leftBtnParams);
		ll.addView(leftButton);
		
		//左边图标
		leftImg = new ImageView(context);
		LayoutParams imgParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		leftImg.setLayoutParams(imgParams);
		ll.addView(leftImg);
		
		//左边文字部分
		LinearLayout textLL = new LinearLayout(context);
		textLL.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams textLLRLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLL.setLayoutParams(textLLRLP);
		ll.addView(textLL);
		
		titleTv = new TextView(context);
		LinearLayout.LayoutParams titleTvParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleTv.setLayoutParams(titleTvParams);
		// With no unit given, 18 is in scaled pixels (sp); setMaxLines(1) keeps long titles from
		// growing the bar.
		titleTv.setTextSize(18);
		titleTv.setMaxLines(1);
		titleTv.setTextColor(Color.WHITE);
		textLL.addView(titleTv);
		
		//------>部分用空布局隔开,文字之间的间隔
		LinearLayout row = LayoutUtils.createRowLayout(context, 6);
		textLL.addView(row);
		
		RelativeLayout rr = new RelativeLayout(context);
		// The right container fills the bar's height so that CENTER_VERTICAL on the button centres
		// it within the whole bar; rightMargin holds it 20dp from the right edge.
		RelativeLayout.LayoutParams btnRLParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		btnRLParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnRLParams.rightMargin = DisplayUtil2.dipToPx(context, 20);
		rr.setLayoutParams(btnRLParams);
		addView(rr);
		
		rightButton = new Button(context);
		rightButton.setId(rightButtonId);
		Bitmap bmp = BitmapLoader.loadBitmap(context,"ewangamecentersdk/ewan_title_bar_download_nor.png");
		// The button is sized to the normal-state image's pixel width and height, so its
		// background is drawn at its native size.
		RelativeLayout.LayoutParams layL = new RelativeLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
		layL.addRule(RelativeLayout.CENTER_VERTICAL);
		rightButton.setLayoutParams(layL);
		rightButton.setBackgroundDrawable(LayoutUtils.createStateDrawable(BitmapLoader.loadDrawable(context, "ewangamecentersdk/ewan_title_bar_download_nor.png"), 
				BitmapLoader.loadDrawable(context, "ewangamecentersdk/ewan_title_bar_download_sel.png")));
		
		rr.addView(rightButton);
		
		warningImg = new ImageView(context);
		RelativeLayout.LayoutParams fiL = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Aligning top and right edges with the button puts the badge over the button's top-right
		// corner instead of beside it.
		fiL.addRule(RelativeLayout.ALIGN_TOP,rightButton.getId());
		fiL.addRule(RelativeLayout.ALIGN_RIGHT,rightButton.getId());
		warningImg.setLayoutParams(fiL);
		warningBitmap = BitmapLoader.loadBitmap(context, "ewangamecentersdk/ewan_red_warning.png");
		// Integer math scales the badge to two thirds: a 30×30 image becomes 20×20, and 31 becomes
		// 20 because 62/3 truncates.
		warningImg.setImageBitmap(DisplayUtil2.scaleBitmap(warningBitmap, warningBitmap.getWidth()*2/3, warningBitmap.getHeight()*2/3));
		rr.addView(warningImg);
		
		//默认隐藏
		warningImg.setVisibility(View.GONE);
	}

	public ImageView getWarningImg() {
		return warningImg;
	}

	public ImageView getLeftImg() {
		return leftImg;
	}

	public ImageButton getLeftButton() {
		return leftButton;
	}

	public Button getRightButton() {
		return rightButton;
	}

	public TextView getTitleTv() {
		return titleTv;
	}
	
	public LinearLayout getLeftEmptyLayout() {
		return leftEmptyLayout;
	}
	/**
	 * Scales the same badge image to three times its size, e.g. 20×20 becomes 60×60.
	 */
	private Bitmap createWarningBitmap(Context context){
		Bitmap bmp = BitmapLoader.loadBitmap(context,"ewangamecentersdk/ewan_red_warning.png");
		return DisplayUtil2.scaleBitmap(bmp, bmp.getWidth()*3, bmp.getHeight()*3);
	}

}
