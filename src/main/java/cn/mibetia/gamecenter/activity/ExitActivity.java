/*
 * Shows an exit prompt as an ExitAdView centred on a full-screen layout, sized from the screen
 * before the view is built. The title and an optional ad item come from the launching intent. With
 * an ad, the view starts collapsed and expands once the ad image loads, and tapping the image
 * routes the ad and closes the screen. Back controls only finish, while exit controls finish and
 * then call ExitHelper's exit listener.
 */
package cn.mibetia.gamecenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.mibetia.gamecenter.config.GameCenterConfig;
import cn.mibetia.gamecenter.helper.AdItemRouter;
import cn.mibetia.gamecenter.helper.ExitHelper;
import cn.mibetia.gamecenter.helper.ImageCache;
import cn.mibetia.gamecenter.open.EWanAdItem;
import cn.mibetia.gamecenter.ui.ExitAdView;
import cn.mibetia.gamecenter.util.DisplayUtil;

public class ExitActivity extends Activity {
	private static final String topBgPath = "ewangamecentersdk/cw_bg_top_gray.9.png";// 上面游戏名的背景
	private static final String bottomBgPath = "ewangamecentersdk/cw_bg_buttom_gray.9.png";// 下面图片的背景
	private static final String backBtnPath = "ewangamecentersdk/cw_back_btn_white.png";// 返回按钮背景
	private static final String closeBtnPath = "ewangamecentersdk/cw_close_btn_yellow.png";// 关闭按钮背景
	private static final String fullBgPath = "ewangamecentersdk/cw_bg_full_gray.9.png";// 全屏的exit背景
	/**
	 * Filled by initSizes and passed to the ExitAdView constructor.
	 */
	private int size = 0;
	private int outerSize = 0;
	private int thirdSize = 0;
	private int twoFifthsSize = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the view is built, since the computed sizes go into its constructor.
		initSizes();
		Intent intent = getIntent();
		// With no intent the activity returns without setting any content.
		if(intent == null){
			return;
		}
		final ExitAdView view = new ExitAdView(this,topBgPath,bottomBgPath, backBtnPath, closeBtnPath, 0xFFEEEEEE, 0xFFEEEEEE, 0xFFEEEEEE, size,outerSize, thirdSize, twoFifthsSize);
		final EWanAdItem adItem = (EWanAdItem)intent.getSerializableExtra("item");
		String title = intent.getStringExtra("title");
		
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
		layout.addView(view);
		layout.setGravity(Gravity.CENTER);
		view.getTextView().setText(title);
		// The view is collapsed with the full background and switches to the bottom background
		// only after the image callback delivers a bitmap.
		if(adItem != null){
			view.collapse(this, fullBgPath);
			
			// The game id concatenated with an empty string serves as the cache key.
			ImageCache.getInstance().loadImage(this, adItem.getGameid()+"",adItem.getImageurl(), new ImageCache.ImageLoadCallback() {
				
				@Override
				public void onImageLoaded(String id, String url, Bitmap bitmap) {
					view.getAdImage().setImageBitmap(bitmap);
					view.expand(ExitActivity.this, bottomBgPath);
				}
			});
			
			view.getAdImage().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AdItemRouter.handleAdItem(ExitActivity.this, GameCenterConfig.partnerId, null, adItem);
					finish();
				}
			});
			
		}else {
			view.collapse(this, fullBgPath);
		}
		
		view.getLeftButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		view.getBackTv().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		view.getRightButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The activity finishes first; the exit listener then receives the clicked view.
				finish();
				ExitHelper.getExitClickListener().onClick(v);
			}
		});
		view.getExitTv().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				ExitHelper.getExitClickListener().onClick(v);
			}
		});
		
		setContentView(layout);
		layout.setBackgroundColor(0x99000000);
	}
	
	/**
	 * Landscape uses three quarters of the height minus the status bar, and portrait uses four
	 * fifths of the width. For a portrait width of 1080, size is 864, thirdSize is 288 and
	 * twoFifthsSize is 345.
	 */
	private void initSizes(){
		WindowManager wm = getWindowManager();
		int height = wm.getDefaultDisplay().getHeight();
		int width = wm.getDefaultDisplay().getWidth();
		int status = DisplayUtil.getStatusBarHeight(this);
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			size = (height-status)*3/4;
		}else {
			size = width*4/5;
		}
		outerSize = size;
		thirdSize = size/3;
		// Multiplying before dividing keeps integer precision: 864*2/5 gives 345, whereas 864/5*2
		// would give 344.
		twoFifthsSize = size*2/5;
	}
	
	
}
