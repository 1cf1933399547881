/*
 * Builds one game-manager row in code: an icon on the left, a button-and-status column on the
 * right, and a version-info view in the space between them. The middle area is placed with
 * RIGHT_OF and LEFT_OF rules against the icon and button ids, so both ids are set before that
 * area's rules are built. Callers fill the row through the three getters, while this class only
 * creates the views and their default images.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mibetia.gamecenter.util.BitmapLoader;
import cn.mibetia.gamecenter.util.DisplayUtil2;

public class GameItemView extends RelativeLayout {
	
	private ImageView icon;
	private ButtonLayout buttonLayout;
	private VersionInfoView updateInfo;
	
	public ImageView getIcon() {
		return icon;
	}
	
	public ButtonLayout getButtonLayout() {
		return buttonLayout;
	}
	
	public VersionInfoView getUpdataInfo() {
		return updateInfo;
	}

	public GameItemView(Context context) {
		super(context);
		initViews(context);
	}
	
	private void initViews(Context context) {
		RelativeLayout.LayoutParams params;
		this.setBackgroundDrawable(BitmapLoader.loadDrawable(context, "ewangamecentersdk/ewan_game_manager_item_bg.9.png"));
		
		// 添加游戏图标
		icon = new ImageView(context);
		icon.setScaleType(ScaleType.FIT_XY);
		// The 60 x 60 dp icon size is converted to pixels for the current density.
		params = new RelativeLayout.LayoutParams(DisplayUtil2.dpToPx(context, iconWidthDp), DisplayUtil2.dpToPx(context, iconHeightDp));
		params.leftMargin = DisplayUtil2.dpToPx(context, 10);
		params.topMargin = DisplayUtil2.dpToPx(context, 2);
		params.bottomMargin = DisplayUtil2.dpToPx(context, 2);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		icon.setLayoutParams(params);
		// The RIGHT_OF rule of the middle area refers to this id.
		icon.setId(iconId);
		icon.setImageDrawable(BitmapLoader.loadDrawable(context, "ewangamecentersdk/ewan_default_icon.png"));
		addView(icon);
		
		// 添加按钮布局
		buttonLayout = new ButtonLayout(context);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.rightMargin = DisplayUtil2.dpToPx(context, 10);
		buttonLayout.setLayoutParams(params);
		// The LEFT_OF rule of the middle area refers to this id.
		buttonLayout.setId(buttonId);
		addView(buttonLayout);
		// The button shows the _sel image when pressed or focused while enabled, and the _nor
		// image otherwise, through createStateDrawable.
		buttonLayout.getTextImageButton().setBackgroundDrawable(LayoutUtils.createStateDrawable(BitmapLoader.loadDrawable(context, "ewangamecentersdk/ewan_button_bg_nor.9.png"), BitmapLoader.loadDrawable(context, "ewangamecentersdk/ewan_button_bg_sel.9.png")));
		
		// 添加更新信息布局（位于图标与按钮之间）
		RelativeLayout layout = new RelativeLayout(context);
		// The MATCH_PARENT width is bounded by the RIGHT_OF and LEFT_OF rules, so the area fills
		// exactly the gap between icon and button, less 10 dp on each side.
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.RIGHT_OF, icon.getId());
		params.addRule(RelativeLayout.LEFT_OF, buttonLayout.getId());
		params.leftMargin = DisplayUtil2.dpToPx(context, 10);
		params.rightMargin = DisplayUtil2.dpToPx(context, 10);
		layout.setLayoutParams(params);
		addView(layout);
		
		updateInfo = new VersionInfoView(context);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		updateInfo.setLayoutParams(params);
		layout.addView(updateInfo);
	}
	
	/**
	 * Vertical column with the 60 x 40 dp action button above a small blue status text. It is a
	 * non-static inner class, so only a GameItemView instance can create it.
	 */
	public class ButtonLayout extends LinearLayout {
		private SwitchButton textImageButton;
		private TextView downloadInfo;
		public ButtonLayout(Context context) {
			super(context);
			initView(context);
		}
		
		public SwitchButton getTextImageButton() {
			return textImageButton;
		}
		
		public TextView getDownloadInfo() {
			return downloadInfo;
		}
		
		private void initView(Context context) {
			LinearLayout.LayoutParams params;
			this.setGravity(Gravity.CENTER);
			this.setOrientation(LinearLayout.VERTICAL);
			
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			this.setLayoutParams(params);
			textImageButton = new SwitchButton(context);
			
			params = new LinearLayout.LayoutParams(DisplayUtil2.dpToPx(context, buttonWidthDp), DisplayUtil2.dpToPx(context, buttonHeightDp));
			textImageButton.setLayoutParams(params);
			addView(textImageButton);
			
			downloadInfo = new TextView(context);
			downloadInfo.setTextSize(10f);
			downloadInfo.setTextColor(Color.BLUE);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			downloadInfo.setLayoutParams(params);
			addView(downloadInfo);
			// The status text starts hidden and takes no space until a caller shows it.
			downloadInfo.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sizes in dp, converted to pixels when the views are built.
	 */
	private final int iconWidthDp = 60;
	private final int iconHeightDp = 60;
	private final int buttonWidthDp = 60;
	private final int buttonHeightDp = 40;
	/**
	 * Distinct ids, so each relative rule resolves to the intended sibling.
	 */
	private final int iconId = 0x100;
	private final int buttonId = 0x101;
}
