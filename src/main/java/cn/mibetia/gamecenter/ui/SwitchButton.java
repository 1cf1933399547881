/*
 * Stacks a text button and an image button in the same space and shows one at a time, so a control
 * can switch between a text label and an icon. setText shows only the text button, and
 * setImageDrawable shows only the image button. The click listener and the index are given to both
 * children, so whichever child is visible carries them.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.mibetia.gamecenter.util.BitmapLoader;

public class SwitchButton extends RelativeLayout {

	private TextStateButton textButton;
	private ImageStateButton imageButton;
	
	public SwitchButton(Context context) {
		super(context);
		this.initView(context);
	}
	
	/**
	 * Both children get the same index, so a click handler that reads getIndex from the view it
	 * receives sees the same value whichever child was clicked.
	 */
	public void setIndex(int idx) {
		textButton.setIndex(idx);
		imageButton.setIndex(idx);
	}
	
	public TextStateButton getTextButton() {
		return textButton;
	}
	
	public ImageStateButton getImageButton() {
		return this.imageButton;
	}
	
	/**
	 * The text style is fixed at size 18 in white on every call.
	 */
	public void setText(String text) {
		imageButton.setVisibility(View.GONE);
		textButton.setVisibility(View.VISIBLE);
		textButton.setText(text);
		textButton.setTextSize(18);
		textButton.setTextColor(Color.WHITE);
	}
	
	public void setImageDrawable(Drawable d) {
		textButton.setVisibility(View.GONE);
		imageButton.setVisibility(View.VISIBLE);
		imageButton.setImageDrawable(d);
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		textButton.setOnClickListener(l);
		imageButton.setOnClickListener(l);
	}
	
	private void initView(Context context) {
		textButton = new TextStateButton(context);
		imageButton = new ImageStateButton(context);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		textButton.setLayoutParams(lp);
		imageButton.setLayoutParams(lp);
		
		this.addView(textButton);
		this.addView(imageButton);
		
		// Neither child takes focus.
		textButton.setFocusable(false);
		imageButton.setFocusable(false);
	}
	
	public static class TextStateButton extends Button {

		public TextStateButton(Context context) {
			super(context);
			this.initView(context);
		}
		
		/**
		 * The background is a state drawable built from the normal and selected nine-patch images,
		 * so the button changes look when pressed or selected.
		 */
		private void initView(Context context) {
			Drawable nd = BitmapLoader.loadDrawable(context, "ewangamecentersdk/ewan_button_bg_nor.9.png");
			Drawable sd = BitmapLoader.loadDrawable(context, "ewangamecentersdk/ewan_button_bg_sel.9.png");		
			Drawable gd = LayoutUtils.createStateDrawable(nd, sd);
			this.setBackgroundDrawable(gd);
		}
		/**
		 * A number set by the caller and carried for click handlers; it has no effect on the
		 * button itself.
		 */
		private int index;
		
		public void setIndex(int idx) {
			this.index = idx;
		}
		
		public int getIndex() {
			return this.index;
		}
	}
	
	public static class ImageStateButton extends ImageButton {

		public ImageStateButton(Context context) {
			super(context);
			this.initView(context);
		}
		
		private void initView(Context context) {
			Drawable nd = BitmapLoader.loadDrawable(context, "ewangamecentersdk/ewan_button_bg_nor.9.png");
			Drawable sd = BitmapLoader.loadDrawable(context, "ewangamecentersdk/ewan_button_bg_sel.9.png");		
			Drawable gd = LayoutUtils.createStateDrawable(nd, sd);
			this.setBackgroundDrawable(gd);		
		}
		private int index;
		
		public void setIndex(int idx) {
			this.index = idx;
		}
		
		public int getIndex() {
			return this.index;
		}
	}
}
