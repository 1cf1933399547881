/*
 * Shows a rating as a row of five ImageViews, each set to a full, half or empty star bitmap. Both
 * constructors build the row through loadStars, which loads the three star images by path and
 * scales them by a zoom factor. setStar then picks the bitmap for each slot.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.mibetia.gamecenter.util.BitmapLoader;
import cn.mibetia.gamecenter.util.DisplayUtil2;

public class StarRatingBar extends LinearLayout {
	public StarRatingBar(Context context) {
		super(context);
		initView(context);
	}
	
	public StarRatingBar(Context context, float zoom) {
		super(context);
		this.loadStars(context, zoom);
	}
	
	private void initView(Context context) {
		this.loadStars(context, 0);
	}

	private void loadStars(Context context, float zoom) {
		this.setOrientation(LinearLayout.HORIZONTAL);
		
		starViews = new ImageView[STAR_COUNT];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		for (int i=0; i<STAR_COUNT; i++) {
			starViews[i] = new ImageView(context);
			starViews[i].setLayoutParams(lp);
			this.addView(starViews[i]);
		}
		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		try {
			Bitmap sf = BitmapLoader.loadBitmap(context, "ewangamecentersdk/ewan_game_star_full.png");
			Bitmap se = BitmapLoader.loadBitmap(context, "ewangamecentersdk/ewan_game_star_empty.png");
			Bitmap sh = BitmapLoader.loadBitmap(context, "ewangamecentersdk/ewan_game_star_half.png");
			// A zoom of 0, which the one-argument constructor passes, means 1.3, so a 20 px star
			// becomes 26 px.
			if (zoom == 0) zoom = 1.3f;
			fullStar = DisplayUtil2.scaleBitmap(sf, (int)(sf.getWidth() * zoom), (int)(sf.getHeight() * zoom));
			emptyStar = DisplayUtil2.scaleBitmap(se, (int)(se.getWidth() * zoom), (int)(se.getHeight() * zoom));
			halfStar = DisplayUtil2.scaleBitmap(sh, (int)(sh.getWidth() * zoom), (int)(sh.getHeight() * zoom));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private ImageView[] starViews;
	private Bitmap fullStar;
	private Bitmap emptyStar;
	private Bitmap halfStar;
	private final int STAR_COUNT = 5;
	
	/**
	 * Fills whole stars first, then one half star for any fractional part, then empty stars to the
	 * end. For example, 3.5 gives three full, one half and one empty, and 4.0 gives four full and
	 * one empty. The rating must lie between 0 and 5.
	 */
	public void setStar(double star) {
		int s = (int) star;
		int i=0;
		for (i=0; i<s; i++) {
    		starViews[i].setImageBitmap(fullStar);
    	}
		double h = star - s;
		if (h > 0) {
			starViews[i++].setImageBitmap(halfStar);
		}
		while (i < STAR_COUNT) {
			starViews[i++].setImageBitmap(emptyStar);
		}
	}
}
