package com.core.sdk.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The bar above an activity's or fragment's content: an icon and a title on the left, the item
 * views on the right. Clicks on the left part, the icon and clickable items go to the owner's
 * onActionBarClick.
 */
public class ActionBarMenu {

    /**
     * A view shown on the right of the bar.
     */
    public static class ItemView {
        private final View view;
        private boolean clickable;

        public ItemView(View view) {
            this.view = view;
        }

        public void setClickable(boolean clickable) {
            this.clickable = clickable;
        }
    }

    private final String title;
    private List<ItemView> items = new ArrayList<ItemView>();

    private ViewGroup viewGroup;
    private LinearLayout leftLayout;
    private ImageView iconView;
    private TextView titleView;

    public ActionBarMenu(String title) {
        this.title = title;
    }

    public void setItems(List<ItemView> items) {
        this.items = items;
    }

    /**
     * The content under this bar, in one vertical layout; the bar hands its clicks to the listener.
     */
    View wrap(LayoutInflater inflater, View content, View.OnClickListener listener) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(createView(inflater, root, listener));
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    /**
     * Inflates the bar for the parent and hands its clicks to the listener.
     */
    private View createView(LayoutInflater inflater, ViewGroup parent, View.OnClickListener listener) {
        Context context = inflater.getContext();
        String pkg = context.getPackageName();
        viewGroup = (ViewGroup) inflater.inflate(
                context.getResources().getIdentifier("core_sdk_actionbar", "layout", pkg), parent, false);
        leftLayout = (LinearLayout) viewGroup.findViewById(
                context.getResources().getIdentifier("action_bar_left_layout", "id", pkg));
        iconView = (ImageView) viewGroup.findViewById(
                context.getResources().getIdentifier("action_bar_icon_left", "id", pkg));
        titleView = (TextView) viewGroup.findViewById(
                context.getResources().getIdentifier("action_bar_title", "id", pkg));
        ViewGroup itemLayout = (ViewGroup) viewGroup.findViewById(
                context.getResources().getIdentifier("action_bar_item_layout", "id", pkg));
        titleView.setText(title);
        leftLayout.setOnClickListener(listener);
        iconView.setOnClickListener(listener);
        for (ItemView item : items) {
            itemLayout.addView(item.view);
            if (item.clickable) {
                item.view.setOnClickListener(listener);
            }
        }
        return viewGroup;
    }

    /**
     * The icon's resource id; a menu made from a title has none, so 0.
     */
    public int getIcon() {
        return 0;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ViewGroup getViewGroup() {
        return viewGroup;
    }

    public LinearLayout getLeftLayout() {
        return leftLayout;
    }

    public int getChildItemCount() {
        return items.size();
    }

    public View getChildItemView(int index) {
        return items.get(index).view;
    }
}
