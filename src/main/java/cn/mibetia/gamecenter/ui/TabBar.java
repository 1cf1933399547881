/*
 * A horizontal bar of equal-width text tabs separated by divider views, with one selected tab
 * styled apart from the rest. The constructor builds all tabs and dividers from pixel sizes. Style
 * setters only store colors or drawables, which take effect on the next selectTab or tap, while
 * the text and divider setters act at once. Taps go through setSelectIndex, which restyles and
 * notifies only when the selection changes; selectTab always restyles and notifies only when
 * asked.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabBar extends LinearLayout {
	public static interface OnTabSelectListener {
		public void onTabSelected(int index);
	}
	
	/**
	 * Tells whether a tab background is drawn as a plain color or as a drawable.
	 */
	private enum TabStyle {
		color, drawable
	}
	
	private OnTabSelectListener tabSelectListener = null;
	private TabItem[] tabItems;
	private LinearLayout[] dividers;
	private int totalWidth;
	private int tabBarHeight;
	private int count;
	private int dividerWidth;
	/**
	 * Stays -1, with no tab highlighted, until a tab is selected.
	 */
	private int currentIndex = -1;
	private int splitLineColor;
	private TabStyle tabSelectStyle = TabStyle.color;
	private TabStyle tabUnselectStyle = TabStyle.color;
	private int tabSelectColor;
	private int tabUnselectColor;
	private Drawable tabSelectDrawable;
	private Drawable tabUnselectDrawable;
	private int tabSelectTextColor;
	private int tabUnselectTextColor;
	
	public int getCurrentSelectIndex() {
		return currentIndex;
	}
	/**
	 * Recolors the existing dividers immediately; with a single tab there are none.
	 */
	public void setSplitLineColor(int color) {
		int count = dividers.length;
		this.splitLineColor = color;
		for (int i = 0; i < count; i++) {
			dividers[i].setBackgroundColor(color);
		}
	}
	
	public void setTabSelectColor(int color) {
		tabSelectStyle = TabStyle.color;
		tabSelectColor = color;
	}
	
	public void setTabUnselectColor(int color) {
		tabUnselectStyle = TabStyle.color;
		tabUnselectColor = color;
	}
	
	public void setTabSelectBackground(Drawable background) {
		tabSelectStyle = TabStyle.drawable;
		tabSelectDrawable = background;
	}
	
	public void setTabUnselectBackground(Drawable background) {
		tabUnselectStyle = TabStyle.drawable;
		tabUnselectDrawable = background;
	}
	
	public void setTabTextColors(int selectColor, int unselColor) {
		tabSelectTextColor = selectColor;
		tabUnselectTextColor = unselColor;
	}
	
	/**
	 * tips needs at least as many entries as there are tabs; extra entries are ignored.
	 */
	public void setTabTips(String [] tips) {
		int count = tabItems.length;
		for (int i = 0; i < count; i++) {
			tabItems[i].getTitle().setText(tips[i]);
		}
	}
	
	public void setTabTipsSize(float size) {
		int count = tabItems.length;
		for (int i = 0; i < count; i++) {
			tabItems[i].getTitle().setTextSize(size);
		}
	}
	
	public void setCallback(OnTabSelectListener listener) {
		tabSelectListener = listener;
	}
	
	/**
	 * Restyles even when index is already current, and ignores any index at or past count; the
	 * listener runs only when runCallback is true.
	 */
	public void selectTab(int index, boolean runCallback) {
		if (index >= count) return;
		currentIndex = index;
		updateTabStyles(index);
		if (runCallback && tabSelectListener != null) {
			tabSelectListener.onTabSelected(index);
		}
	}
	
	/**
	 * Resets every tab to the unselected style, then styles the tab at index as selected, so
	 * exactly one tab looks selected. Colors left unset are 0, which Android draws as fully
	 * transparent.
	 */
	private void updateTabStyles(int index) {
		int count = tabItems.length;
		for (int i = 0; i < count; i++) {
			if (tabUnselectStyle == TabStyle.color) {
				tabItems[i].setBackgroundColor(tabUnselectColor);
			} else {
				tabItems[i].setBackgroundDrawable(tabUnselectDrawable);
			}
			tabItems[i].getTitle().setTextColor(tabUnselectTextColor);
		}
		if (tabSelectStyle == TabStyle.color) {
			tabItems[index].setBackgroundColor(tabSelectColor);
		} else {
			tabItems[index].setBackgroundDrawable(tabSelectDrawable);
		}
		tabItems[index].getTitle().setTextColor(tabSelectTextColor);
	}
	
	/**
	 * Used by tab clicks: tapping the current tab again changes nothing and does not call the
	 * listener.
	 */
	final void setSelectIndex(int index) {
		if (index != currentIndex) {
			currentIndex = index;
			updateTabStyles(index);
			if (tabSelectListener != null) {
				tabSelectListener.onTabSelected(index);
			}
		}
	}

	/**
	 * totalWidth, tabBarHeight and dividerWidth are in pixels, and count must be at least 1 for
	 * the width division.
	 */
	public TabBar(Context context, int totalWidth, int tabBarHeight, int count, 
			int dividerWidth) {
		super(context);
		this.totalWidth = totalWidth;
		this.tabBarHeight = tabBarHeight;
		this.count = count;
		this.dividerWidth = dividerWidth;
		initView(context);
	}
	
	/**
	 * Stores its own position so the shared click listener can tell which tab was tapped.
	 */
	class TabItem extends LinearLayout {
		private TextView title;
		private int index;
		
		public TextView getTitle() {
			return title;
		}
		
		public void setIndex(int index) {
			this.index = index;
		}
		
		public int getIndex() {
			return index;
		}

		public TabItem(Context context) {
			super(context);
			initView(context);
		}
		
		private void initView(Context context) {
			LinearLayout.LayoutParams params;
			this.setOrientation(LinearLayout.VERTICAL);
			this.setGravity(Gravity.CENTER);
			
			title = new TextView(context);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			title.setLayoutParams(params);
			addView(title);
		}
	}
	
	private void initView(Context context) {
		setOrientation(LinearLayout.HORIZONTAL);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tabBarHeight));
		
		// 平分除分隔线外的宽度，有余数时向上取整
		int itemWidth;
		// Example: totalWidth 100, count 3, dividerWidth 2 gives 96 / 3 = 32 exactly. With
		// totalWidth 101 the remainder 1 makes each tab 33, so the tabs and dividers total 103 px.
		if ((totalWidth - (count - 1) * dividerWidth) % count == 0) {
			itemWidth = (totalWidth - (count - 1) * dividerWidth) / count;
		} else {
			itemWidth = (totalWidth - (count - 1) * dividerWidth) / count + 1;
		}
		// All tabs share one params object, and all dividers share another.
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(dividerWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		tabItems = new TabItem[count];
		// One divider goes before every tab except the first, so there are count - 1 of them.
		dividers = new LinearLayout[count - 1];
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v instanceof TabItem) {
					int index = ((TabItem) v).getIndex();
					setSelectIndex(index);
				}
			}
		};
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				dividers[i - 1] = new LinearLayout(context);
				dividers[i - 1].setLayoutParams(divParams);
				addView(dividers[i - 1]);
			}
			tabItems[i] = new TabItem(context);
			tabItems[i].setIndex(i);
			tabItems[i].setLayoutParams(itemParams);
			addView(tabItems[i]);
			tabItems[i].setOnClickListener(clickListener);
		}
	}
}
