/*
 * Stacks two full-size layers in a FrameLayout: the game center view underneath and, above it, a
 * dimmed overlay holding a network-problem tips dialog. The overlay starts GONE; callers show or
 * hide it through getDialogLayout.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class GameCenterContainer extends FrameLayout {
	private GameCenterView gameCenterView;
	private LinearLayout dialogLayout;
	private TipsDialog tipsDialog; // 网络异常提示框

	public LinearLayout getDialogLayout() {
		return dialogLayout;
	}

	public GameCenterView getGameCenterView() {
		return gameCenterView;
	}

	public TipsDialog getTipsDialog() {
		return tipsDialog;
	}

	public GameCenterContainer(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {

		gameCenterView = new GameCenterView(context);
		LinearLayout.LayoutParams gameCenterViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		gameCenterView.setLayoutParams(gameCenterViewParams);
		this.addView(gameCenterView);

		dialogLayout = new LinearLayout(context);
		// Added after gameCenterView so it draws on top. The 0xAA alpha lets the view below show
		// through darkened, and Gravity.CENTER centers the dialog.
		dialogLayout.setBackgroundColor(0xAA000000);
		dialogLayout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		dialogLayout.setLayoutParams(lParams);
		this.addView(dialogLayout);
		dialogLayout.setVisibility(View.GONE);

		tipsDialog = new TipsDialog(context, "提示", "网络有点问题哦~", "刷新");
		dialogLayout.addView(tipsDialog);
	}
}
