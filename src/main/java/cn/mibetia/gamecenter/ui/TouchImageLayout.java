/*
 * Stacks three full-size image views: the content image stretched to fill, a highlight layer, and
 * a fixed 9-patch frame on top. onTouch swaps the highlight layer's drawable as a press starts and
 * ends, giving press feedback without consuming the touch. It runs only where a caller registers
 * this object as a touch listener.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.mibetia.gamecenter.util.BitmapLoader;

public class TouchImageLayout extends FrameLayout implements
		View.OnTouchListener {

	private ImageView image;
	private ImageView highlightLayer;
	/**
	 * Kept so onTouch can load the highlight drawables on each event.
	 */
	private Context context;

	public TouchImageLayout(Context con) {
		super(con);
		context = con;
		setupViews(context);
	}

	public ImageView getImageView() {
		return image;
	}

	private void setupViews(Context context) {
		// This one params object is shared by every child and by the layout itself.
		FrameLayout.LayoutParams frL = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		image = new ImageView(context);
		// FIT_XY stretches the image to the frame and does not keep its aspect ratio.
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setLayoutParams(frL);
		addView(image);

		highlightLayer = new ImageView(context);
		highlightLayer.setLayoutParams(frL);
		addView(highlightLayer);
		
		ImageView selectionLay = new ImageView(context);
		selectionLay.setLayoutParams(frL);
		selectionLay.setBackgroundDrawable(BitmapLoader
				.loadDrawable(context, "ewangamecentersdk/ewan_gamelist_above.9.png"));
		// Added last, so it is drawn above both the image and the highlight layer.
		addView(selectionLay);

		setLayoutParams(frL);
	}

	/**
	 * Swaps the highlight drawable on down, and on up or cancel. Returns false so the event is not consumed and
	 * the view's click handling still runs.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			highlightLayer.setBackgroundDrawable(BitmapLoader.loadDrawable(context, "ewangamecentersdk/ewan_halftranslate.9.png"));
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			highlightLayer.setBackgroundDrawable(BitmapLoader.loadDrawable(context, "ewangamecentersdk/ewan_fulltranslate.9.png"));
		}
		return false;
	}

}
