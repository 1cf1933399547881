/*
 * Static helpers that build LinearLayouts with preset LayoutParams, converting dp sizes to pixels
 * with DisplayUtil2, plus a two-image state drawable for buttons. Row helpers fill the parent's
 * width at a fixed height; column helpers fill its height at a fixed width; fixed helpers set both
 * sizes. The colored variants also set a background color. Each returned layout has its params set
 * but is not added to any parent.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.LinearLayout;

import cn.mibetia.gamecenter.util.DisplayUtil2;

public class LayoutUtils {
	
	/**
	 * Example: heightDp 48 becomes 48 dp in pixels for this density, with MATCH_PARENT width.
	 */
	public static LinearLayout createRowLayout(Context context, int heightDp) {
		// 创建行布局
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil2.dpToPx(context, heightDp));
		layout.setLayoutParams(params);
		return layout;
	}
	
	public static LinearLayout createColumnLayout(Context context, int widthDp) {
		// 创建列布局
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil2.dpToPx(context, widthDp), LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(params);
		return layout;
	}
	
	public static LinearLayout createColoredRowLayout(Context context, int heightDp, int color) {
		// 创建行布局
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil2.dpToPx(context, heightDp));
		layout.setLayoutParams(params);
		layout.setBackgroundColor(color);
		return layout;
	}
	
	public static LinearLayout createColoredColumnLayout(Context context, int widthDp, int color) {
		// 创建列布局
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil2.dpToPx(context, widthDp), LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(params);
		layout.setBackgroundColor(color);
		return layout;
	}
	
	/**
	 * The first state set matching the view's current states wins, so order matters. Pressed or
	 * focused while enabled shows focus; any other enabled state shows normal; focused while
	 * disabled shows focus. Putting the enabled-only entry first would hide the pressed image.
	 */
	public static StateListDrawable createStateDrawable(Drawable normal, Drawable focus) {
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, focus);
        stateDrawable.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled }, focus);
        stateDrawable.addState(new int[] { android.R.attr.state_enabled }, normal);
        stateDrawable.addState(new int[] { android.R.attr.state_focused }, focus);
        // The empty set matches every state, so it has to stay last as the fallback, covering
        // disabled unfocused views.
        stateDrawable.addState(new int[] { }, normal);
        return stateDrawable;
    }

	public static LinearLayout createFixedLayout(Context context, int widthDp,
			int heightDp) {
		// 创建固定大小布局
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil2.dpToPx(context, widthDp), DisplayUtil2.dpToPx(context, heightDp));
		layout.setLayoutParams(params);
		return layout;
	}

	public static LinearLayout createColoredFixedLayout(Context context, int widthDp, int heightDp, 
			int color) {
		// 创建固定大小布局
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil2.dpToPx(context, widthDp), DisplayUtil2.dpToPx(context, heightDp));
		layout.setLayoutParams(params);
		layout.setBackgroundColor(color);
		return layout;
	}

}
