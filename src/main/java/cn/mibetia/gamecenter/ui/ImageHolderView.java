/*
 * Wraps a single ImageView with default layout parameters in a RelativeLayout and exposes it
 * through getImageView so callers can fill it.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ImageHolderView extends RelativeLayout {

	private ImageView imageView;
	public ImageHolderView(Context context, int position) {
		super(context);
		initViews(context, position);
	}

	public ImageView getImageView() {
		return imageView;
	}

	private void initViews(Context context, int position) {
		imageView = new ImageView(context);
		this.addView(imageView);
	}
	

}
