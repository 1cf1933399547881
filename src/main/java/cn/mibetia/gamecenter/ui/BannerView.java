/*
 * Shows a vertically sliding slideshow of banner images taken from the cached banner info, and
 * opens the ad behind the visible image when the view is tapped. Construction reads the slot list
 * and hides the view. Each attach to a window clears the old slides and asks the image cache for
 * every item's image. Each loaded-image callback appends the matching item to adItems and its
 * bitmap as a new child together, so a child's index equals its item's index, which onClick relies
 * on. Flipping starts at once and cycles through whichever slides have arrived.
 */
package cn.mibetia.gamecenter.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import cn.mibetia.gamecenter.config.GameCenterConfig;
import cn.mibetia.gamecenter.helper.AdItemRouter;
import cn.mibetia.gamecenter.helper.CacheManager;
import cn.mibetia.gamecenter.helper.ImageCache;
import cn.mibetia.gamecenter.helper.ImageCache.ImageLoadCallback;
import cn.mibetia.gamecenter.bean.AdSlotList;
import cn.mibetia.gamecenter.open.EWanAdItem;
import cn.mibetia.gamecenter.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends ViewFlipper implements View.OnClickListener, 
		Animation.AnimationListener {
	/**
	 * Compile-time switch: while true, initView and onAttachedToWindow do their setup work.
	 */
	private static final boolean enabled = true;
	private static final String TAG = BannerView.class.getSimpleName();
	/**
	 * Set only in landscape, where it becomes each slide's image width, so a landscape slide is as
	 * wide as the display is tall; it stays 0 in portrait, where it is not read.
	 */
	private int screenHeight = 0;
	private AdSlotList adList = null;
	/**
	 * Items whose images have loaded, in callback order; entry i belongs to child i.
	 */
	private List<EWanAdItem> adItems = new ArrayList<EWanAdItem>();
	
	public BannerView(Context context) {
		super(context);
		initView(context);
	}

	public void initView(Context context) {
		if (enabled) {
			// Read once here; onClick, startBannerFlip and addAdForGame all use this reference.
			adList = CacheManager.getInstance().getBannerInfo();
			int ori = context.getResources().getConfiguration().orientation;
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				// In landscape the context must be an Activity for this cast to succeed.
				screenHeight = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
			}
			setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			setOnClickListener(this);
			// Stays hidden unless startBannerFlip finds a non-null item list.
			setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// adItems and the banners are refilled by the image callbacks on every attach.
		adItems.clear();
		removeAllViews();
		if (enabled) {
			startBannerFlip();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void onClick(View v) {
		if (adList != null) {
			// With no children getCurrentView is null and indexOfChild returns -1, which the
			// bounds check below rejects.
			int curIndex = this.indexOfChild(getCurrentView());
			Logger.error(TAG, "==============>点击banner广告 index = " + curIndex);
			int count = adItems.size();
			if (curIndex >= 0 && curIndex < count) {
				EWanAdItem item = adItems.get(curIndex);
				AdItemRouter.handleAdItem(getContext(), GameCenterConfig.partnerId, null, item);
			}
		}
	}
	
	private void addDrawable(Drawable drawable) {
		LinearLayout parent = new LinearLayout(getContext());
		parent.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		parent.setOrientation(LinearLayout.VERTICAL);
		parent.setLayoutParams(params);
		final ImageView view = new ImageView(getContext());
		view.setBackgroundDrawable(drawable);
		int ori = getResources().getConfiguration().orientation;
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			view.setLayoutParams(new LinearLayout.LayoutParams(screenHeight, LinearLayout.LayoutParams.MATCH_PARENT));
		} else {
			view.setLayoutParams(params);
		}
		parent.addView(view);
		addView(parent);
	}
	
	/**
	 * Appends one slide: the bitmap is stretched with FIT_XY into an ImageView centered in a
	 * full-size vertical LinearLayout; in landscape the image is screenHeight wide, otherwise it
	 * fills the width.
	 */
	final void addBitmap(Bitmap bitmap) {
		LinearLayout parent = new LinearLayout(getContext());
		parent.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		parent.setOrientation(LinearLayout.VERTICAL);
		parent.setLayoutParams(params);
		final ImageView view = new ImageView(getContext());
		view.setScaleType(ScaleType.FIT_XY);
		view.setImageBitmap(bitmap);
		int ori = getResources().getConfiguration().orientation;
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			view.setLayoutParams(new LinearLayout.LayoutParams(screenHeight, LinearLayout.LayoutParams.MATCH_PARENT));
		} else {
			view.setLayoutParams(params);
		}
		parent.addView(view);
		addView(parent);
	}
	
	/**
	 * Appends the first slot item whose game id, as a string, equals gameId and returns true, or
	 * returns false. Duplicate ids always resolve to the first match, and an empty list returns
	 * false without parsing. A non-numeric gameId such as "abc" makes parseInt throw
	 * NumberFormatException to the caller.
	 */
	final boolean addAdForGame(String gameId) {
		boolean hasAdItem = false;
		for (int i = 0; i < adList.getItems().size(); i++) {
			// 校验游戏id为数字
			Integer.parseInt(gameId);
			// The match is by string, so "01024" parses but does not match an item whose id is
			// 1024, while "1024" does.
			String strId = String.valueOf(adList.getItems().get(i).getGameid());
			if (strId.equals(gameId)) {
				adItems.add(adList.getItems().get(i));
				hasAdItem = true;
				break;
			}
		}
		return hasAdItem;
	}
	
	private void startBannerFlip() {
		try {
			// Without items the view stays GONE and flipping never starts.
			if (adList == null || adList.getItems() == null) return;
			for (EWanAdItem item : adList.getItems()) {
				// Slide order follows the order these callbacks run.
				ImageCache.getInstance().loadImage(getContext(), String.valueOf(item.getGameid()), item.getImageurl(),
						new ImageLoadCallback() {
							@Override
							public void onImageLoaded(String gameid,
									String imgUri, Bitmap bitmap) {
								// The item is recorded before its bitmap is added; an unmatched id
								// adds neither, which keeps the two indexes aligned.
								if (BannerView.this.addAdForGame(gameid)) {
									BannerView.this.addBitmap(bitmap);
								}
							}
						});
			}
			setVisibility(View.VISIBLE);
			// 4000 ms between flips; each 1000 ms transition fits inside that interval.
			setFlipInterval(1000 * 4);
			// The incoming slide moves from one parent height below (y 1) up to its place (y 0).
			Animation inAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, 
					Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f, 
					Animation.RELATIVE_TO_PARENT, 0f);
			inAnim.setDuration(1000);
			inAnim.setAnimationListener(this);
			setInAnimation(inAnim);
			// The outgoing slide moves from y 0 up to y -1, leaving through the top while the next
			// one rises.
			Animation outAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, 
					Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, 
					Animation.RELATIVE_TO_PARENT, -1f);
			outAnim.setDuration(1000);
			setOutAnimation(outAnim);
			startFlipping();
		} catch (Exception e) {
			Logger.error(TAG, e.toString());
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
}
