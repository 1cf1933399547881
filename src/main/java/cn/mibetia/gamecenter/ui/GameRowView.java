/*
 * Horizontal row holding two GameListItemView cards. Both cards have width 0 and weight 1, so they
 * split the width left after padding and the margin between them.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.widget.LinearLayout;

import cn.mibetia.gamecenter.util.DisplayUtil2;

/**
 * Grid row: two game cards side by side, each taking half the width.
 */
public class GameRowView extends LinearLayout {

	private GameListItemView leftItem;
	private GameListItemView rightItem;

	public GameRowView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		// Example: at density 2, gap = (int)(4 * 2 + 0.5) = 8 px. In a 720 px row, 16 px of side
		// padding and an 8 px margin leave 696 px, so each card gets 348 px.
		int gap = DisplayUtil2.dip2px(context, 4);
		// There is no bottom padding, so stacked rows are spaced only by the next row's top
		// padding.
		setPadding(gap, gap, gap, 0);
		leftItem = new GameListItemView(context);
		rightItem = new GameListItemView(context);
		LayoutParams leftLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		// Only the left card gets a right margin, which puts a single gap between the two cards.
		leftLp.rightMargin = gap;
		addView(leftItem, leftLp);
		addView(rightItem, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public GameListItemView getLeftItem() {
		return leftItem;
	}

	public GameListItemView getRightItem() {
		return rightItem;
	}

}
