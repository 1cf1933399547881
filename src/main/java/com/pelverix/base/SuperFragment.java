/*
 * Base fragment that styles the shared action bar once its view exists and reports page start and
 * end to Umeng analytics on resume and pause. It records whether its view has been destroyed, so
 * late callbacks can tell the view is gone. It also gives subclasses shared helpers. These are a
 * lazily made inflater, a single tracked popup, a check for a stored account, and an event that
 * switches to the bookshelf.
 */
package com.pelverix.base;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.BaseFragment;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.account.AccountUtils;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.service.SettingService;
import com.umeng.analytics.MobclickAgent;

public abstract class SuperFragment extends BaseFragment {

    /**
     * Set false when the view is created and true when it is destroyed, so work finishing later
     * can check it before touching views.
     */
    public boolean viewDestroyed = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewDestroyed = false;
        // Styling runs on every view creation, because the action bar views may be new each time.
        styleActionBar(getActionBarMenu());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewDestroyed = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void styleActionBar(ActionBarMenu actionBarMenu) {
        if (actionBarMenu != null) {
            // A non-positive icon means no icon is set, so the view is hidden but keeps its space
            // (INVISIBLE rather than GONE).
            if (actionBarMenu.getIcon() <= 0) {
                ImageView ivIcon = actionBarMenu.getIconView();
                ivIcon.setVisibility(View.INVISIBLE);
            } else {
                ImageView ivIcon = actionBarMenu.getIconView();
                ivIcon.setVisibility(View.VISIBLE);
                ivIcon.setPadding(ScreenUtil.dip2px(getActivity(), 10), 0, 0, 0);
            }
            actionBarMenu.getTitleView().setTextColor(getResources().getColor(R.color.white));
            actionBarMenu.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            // Title padding and icon padding both use 10dp converted to pixels for the current
            // screen density.
            int px=ScreenUtil.dip2px(getActivity(), 10);
            actionBarMenu.getTitleView().setPadding(px, 0, 0, 0);
            actionBarMenu.getViewGroup().setBackgroundColor(getResources().getColor(R.color.col_action_bar));
            actionBarMenu.getLeftLayout().setBackgroundResource(R.drawable.sl_back_bg);
            // Every child item that is an ImageView is resized to 60 by 30; other child views keep
            // their size.
            int count = actionBarMenu.getChildItemCount();
            for (int i = 0; i < count; i++) {
                View view = actionBarMenu.getChildItemView(i);
                if (view instanceof ImageView) {
                    ImageView iv = (ImageView) view;
                    int w = 60;
                    int h = 30;
                    ImageUtil.setLayoutParams(iv, w, h);
                }
            }
        }
    }

    /**
     * 扩展左部布局
     */
    protected void expandActionBarLayout() {
        if (getActionBarMenu() != null) {
            LinearLayout leftLayout = getActionBarMenu().getLeftLayout();
            ViewGroup.LayoutParams layoutParams = leftLayout.getLayoutParams();
            // A width of -1 is MATCH_PARENT, so the left area spans the bar and the centred title
            // sits in the middle of it.
            layoutParams.width = -1;
            leftLayout.setLayoutParams(layoutParams);

            TextView titleView = getActionBarMenu().getTitleView();
            titleView.setGravity(Gravity.CENTER);
            ViewGroup.LayoutParams lp = titleView.getLayoutParams();
            lp.width = -1;
            titleView.setLayoutParams(lp);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The simple class name serves as the page name, so onPageEnd in onPause must use the same
        // name to close the page.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    protected LayoutInflater layoutInflater = null;

    protected void initLayoutInflater() {
        // Made on first use; the activity must already be attached, since getActivity() supplies
        // the service.
        if (layoutInflater == null) {
            layoutInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }
    }


    protected PopupWindow popupWindow = null;

    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // The reference is cleared even when the popup was not showing, so the next popup starts
        // fresh.
        popupWindow = null;
    }

    protected boolean hasAccount() {
        boolean ret = false;
        try {
            AccountManager am = AccountManager.get(getActivity());
            Account[] accounts = AccountUtils.getAccounts(am);
            // Only the first account is checked, and any exception while reading accounts yields
            // false.
            Account account = (accounts != null && accounts.length > 0 ? accounts[0] : null);
            ret = account != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public final void switchToBookShelf() {
        // Sends the saved-book event to wherever BookShelfFragment is located.
        sendEvent(new BaseEvent(findLocation(BookShelfFragment.class), SettingService.whatBookSavedDone));
    }
}
