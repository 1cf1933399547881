/*
 * Shows one image full screen: the URL comes from the launching intent under IMAGE_TAG, ImageCache
 * loads it, and the callback puts the bitmap into the frame's ImageView. Tapping either the image
 * or the surrounding frame closes the screen.
 */
package cn.mibetia.gamecenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.mibetia.gamecenter.helper.ImageCache;
import cn.mibetia.gamecenter.ui.ImageFrameView;

public class ShowImageActivity extends Activity {
	private final String TAG = ShowImageActivity.class.getSimpleName();
	/**
	 * Intent extra key under which callers pass the image URL.
	 */
	public static final String IMAGE_TAG = "SHOW_IMAGE_KEY";
	private ImageFrameView imageLayout = null;
	ImageView imageView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLayout = new ImageFrameView(this);
		imageView = imageLayout.getImage();
		setContentView(imageLayout);
		init();
	}

	private void init() {

		Intent intent = getIntent();
		String url = intent.getStringExtra(IMAGE_TAG);

		// The URL is passed as both the cache id and the address to load.
		ImageCache.getInstance().loadImage(this, url, url,
				new ImageCache.ImageLoadCallback() {

					@Override
					public void onImageLoaded(String id, String imageUrl,
							Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
					}
				});

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		};

		imageView.setOnClickListener(listener);
		imageLayout.setOnClickListener(listener);
	}
}
