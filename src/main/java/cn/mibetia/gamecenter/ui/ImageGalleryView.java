/*
 * Horizontally scrolling strip of the views an ImageGalleryAdapter produces, full width and
 * galleryHeight high after dip2px. A HorizontalScrollView takes only one direct child, so every
 * item goes into the single horizontal imagesLayout.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import cn.mibetia.gamecenter.adapter.ImageGalleryAdapter;
import cn.mibetia.gamecenter.util.DisplayUtil2;

public class ImageGalleryView extends HorizontalScrollView {
	private LinearLayout imagesLayout;
	public static final int galleryHeight = 300;

	public LinearLayout getImagesLayout() {
		return imagesLayout;
	}

	public ImageGalleryView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				DisplayUtil2.dip2px(context, galleryHeight));
		this.setLayoutParams(lp);

		imagesLayout = new LinearLayout(context);
		LinearLayout.LayoutParams imagesLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imagesLayout.setLayoutParams(imagesLayoutParams);
		imagesLayout.setOrientation(LinearLayout.HORIZONTAL);

		addView(imagesLayout);
	}

	/**
	 * Asks the adapter for each position from 0 to getCount() - 1, with no recycled view and no
	 * parent, and appends each result. Nothing is removed first, so a second call adds the items
	 * again after the first set; a count of 0 adds nothing.
	 */
	public void setAdapter(ImageGalleryAdapter adapter) {
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, null);
			imagesLayout.addView(v);
		}
	}

}
