/*
 * A button laid over a horizontal progress bar in a FrameLayout, with both filling the frame. The
 * button is added second, so it is drawn on top, and the bar shows only where the button's
 * background lets it through. The bar's max is 100, so its progress reads as a percentage; callers
 * drive both views through the getters.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class ProgressButtonView extends FrameLayout {
	private Button button;
	private ProgressBar progressBar;

	public ProgressButtonView(Context context) {
		super(context);
		initViews(context);
	}

	public Button getButton() {
		return button;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	private void initViews(Context context) {
		this.progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		progressBar.setLayoutParams(lp);
		progressBar.setMax(100);
		progressBar.setIndeterminate(false);
		this.addView(progressBar);

		this.button = new Button(context);
		this.button.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		addView(button);
	}
}
