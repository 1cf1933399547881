/*
 * Shows one image centred over a mostly opaque black backdrop (alpha 0xcc out of 0xff, about 80
 * percent); the caller sets the picture through getImage. The image view wraps its content, so it
 * takes the drawable's own size unless a caller changes its layout params.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

public class ImageFrameView extends LinearLayout {
	private ImageView image;

	public ImageFrameView(Context context) {
		super(context);
		initViews(context);
	}

	public ImageView getImage() {
		return image;
	}

	private void initViews(Context context) {
		this.setGravity(Gravity.CENTER);
		this.setBackgroundColor(0xcc000000);
		image = new ImageView(context);
		image.setScaleType(ScaleType.FIT_XY);
		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		image.setLayoutParams(imageLp);
		this.addView(image);
	}
}
