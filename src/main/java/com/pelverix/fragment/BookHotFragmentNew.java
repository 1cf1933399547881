/*
 * Builds the bookstore home screen: an auto-rotating advert pager, an optional partner grid, and
 * one book section per key in the server's order list. onViewCreated sizes the pager, then starts
 * the advert load and the hobby load. The hobby load's onFinally calls loadHomeInfos, so the home
 * content is always fetched after the hobby has been settled. Picking a different hobby from the
 * title popup saves its id and reloads the home content. The advert callback and showHomeInfos
 * both edit rootLayout under the shared lock. Advert rotation runs on delayed messages that
 * executeMessage handles and reposts.
 */
package com.pelverix.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.core.sdk.ui.BaseViewPager;
import com.core.sdk.ui.gridview.ScrollbarGridView;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookListActivity;
import com.pelverix.adapter.AdvertPageAdapter;
import com.pelverix.adapter.BookHotListAdapter;
import com.pelverix.adapter.FragmentAdvertLocationItemAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.model.AdvertLocation;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.model.Book;
import com.pelverix.model.BookHobby;
import com.pelverix.model.HomeInfos;
import com.pelverix.task.AdvertLocationLoadTask;
import com.pelverix.task.BookHobbyLoadTask;
import com.pelverix.task.LoadHomeInfos;
import com.pelverix.util.ShareRefrenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 书城Fragment
 */
public class BookHotFragmentNew extends SuperFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Holds the home sections and the partner view. showHomeInfos empties it and rebuilds it on
     * every successful home load.
     */
    @InjectView(R.id.fg_book_hot_new_root_layout)
    LinearLayout rootLayout;

    @InjectView(R.id.fg_book_hot_new_advert_view_pager)
    BaseViewPager advertViewPager;

    @InjectView(R.id.fg_book_list_all_retry)
    View retryView;

    @InjectView(R.id.fg_book_hot_new_top_menu_title_tv)
    TextView titleView;

    AdvertPageAdapter advertAdapter = null;

    /**
     * Set by the page-change listener. The auto-scroll tick does not move the pager while this is
     * SCROLL_STATE_DRAGGING.
     */
    int scrollState = ViewPager.SCROLL_STATE_SETTLING;

    /**
     * Page the next auto-scroll tick starts from. It is resynced to the pager's current item on
     * every scroll-state change.
     */
    int currentPage = 0;

    /**
     * The `what` code of the delayed auto-scroll message. It is removed in onDestroyView.
     */
    private final int refreshMessageId = 10;

    /**
     * Milliseconds between automatic advert page turns.
     */
    private final int refreshDelay = 5000;

    /**
     * Built only when the advert load returns partner items. showHomeInfos adds it back after each
     * rebuild, because removeAllViews also removes it.
     */
    View partnerView = null;

    /**
     * Set by the hobby load or by a popup choice. loadHomeInfos prefers its id over the saved tag
     * id.
     */
    BookHobby selectedHobby = null;

    /**
     * Hobbies keyed by their id as a string. The LinkedHashMap keeps load order, so the popup
     * lists them in the order the server sent.
     */
    LinkedHashMap<String, BookHobby> hobbyMap = new LinkedHashMap<String, BookHobby>();

    Object lock = new Object();

    @Override
    protected int getContentView() {
        return R.layout.fg_book_hot_new;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        advertViewPager.setDuration(500);

        advertViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Keeps auto-scroll in step with manual swipes. If the user swipes to page 3, the
                // next tick moves to page 4 rather than to a page computed from the old counter.
                scrollState = state;
                currentPage = advertViewPager.getCurrentItem();
            }
        });

        retryView.setOnClickListener(this);
        titleView.setOnClickListener(this);

        // Runs before any load starts, so the pager already has its final height when adverts
        // arrive.
        initView();

        loadAdvertLocation();

        // No explicit home load is started here. It is triggered from the hobby task's onFinally.
        loadHobbies();

    }

    @Override
    public void onClick(View v) {

        if (v == titleView) {
            showHobbyPopup();
            return;
        }

        if (v == retryView) {
            loadHomeInfos();
            return;
        }

        // Only the per-section "more" labels carry a "more_<key>" tag. split("_")[1] takes the
        // text between the first and second underscore, so "more_hot" yields "hot".
        if (v instanceof TextView) {
            String tag = (String) v.getTag();
            if (tag != null && tag.startsWith("more_")) {
                String key = tag.split("_")[1];
                // Filled by showHomeInfos. The name is null if the key has no entry.
                String name = keyNameMap.get(key);
                startActivity(BookListActivity.hotTypeIntent(getActivity(), key, name));
            }

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // This listener is shared by the section grids, the partner grid and the hobby popup list,
        // so the adapter type decides the action.
        Adapter adapter = parent.getAdapter();

        if (adapter instanceof BookHotListAdapter) {
            Book book = ((BookHotListAdapter) adapter).getItem(position).getData();
            startActivity(BookDetailsActivity.getIntentByBook(getActivity(), book));
            return;
        }

        if (adapter instanceof FragmentAdvertLocationItemAdapter) {
            AdvertFragment.openAdvert(
                    ((FragmentAdvertLocationItemAdapter) adapter).getItem(position).getData(),
                    getActivity());
            return;
        }

        if (adapter instanceof HobbyAdapter) {
            dismissPopup();
            BookHobby hobby = ((HobbyAdapter) adapter).getItem(position);
            // The popup is always dismissed. Reselecting the current hobby does nothing else, so
            // an identical home reload is skipped.
            if (selectedHobby == null || selectedHobby.getID() != hobby.getID()) {
                selectedHobby = hobby;
                // Persisted so that a later hobby load, or loadHomeInfos when no hobby is
                // selected, picks this id.
                ShareRefrenceUtil.setHobbyTagId(selectedHobby.getID());
                updateTitle();
                // 更新首页数据
                loadHomeInfos();
            }
        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Drops any pending tick so it cannot drive the pager after the view has gone.
        removeMessage(refreshMessageId);

    }

    @Override
    public void executeMessage(Message msg) {

        super.executeMessage(msg);

        if (msg.what == refreshMessageId) {
            // Clears any duplicate pending tick, so only the one posted by scheduleAutoScroll
            // below stays queued.
            removeMessage(msg.what);
            currentPage += 1;
            // When the counter reaches Integer.MAX_VALUE it restarts at 0 instead of overflowing
            // to a negative page.
            if (currentPage >= Integer.MAX_VALUE) {
                currentPage = 0;
            }
            // While the user drags, the counter still advances and the next tick is still posted;
            // only the page change is skipped.
            if (scrollState != ViewPager.SCROLL_STATE_DRAGGING) {
                advertViewPager.setCurrentItem(currentPage);
            }
            scheduleAutoScroll();
        }
    }

    final void scheduleAutoScroll() {

        // With no adapter, or with a single advert, no tick is posted, so the chain stops and one
        // advert never rotates.
        if (advertAdapter == null || advertAdapter.getCount() <= 1)
            return;

        sendEmptyMessageDelayed(refreshMessageId, refreshDelay);

    }

    final void loadHomeInfos() {

        // Without a hobby list (load failed or empty) the saved tag id is used; 0 is the default home.
        int hobbyId = selectedHobby != null ? selectedHobby.getID() : ShareRefrenceUtil.getHobbyTagId();
        // Shows a progress dialog before the request and closes it in onFinally. A failure shows
        // the retry view, whose click calls this method again.
        new LoadHomeInfos(getActivity(), hobbyId) {

            @Override
            protected void onSuccess(Object t) throws Exception {
                HomeInfos homeInfos = (HomeInfos) t;
                applyHomeInfos(homeInfos);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("努力加载中...");
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                retryView.setVisibility(View.VISIBLE);
            }

            /**
             * 显示热门首页内容
             * @param homeInfos
             * @throws Exception
             */
            protected void applyHomeInfos(HomeInfos homeInfos) throws Exception {
                // Calls the base success handling before the views are rebuilt.
                super.onSuccess(homeInfos);
                retryView.setVisibility(View.GONE);
                showHomeInfos(homeInfos);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();

    }

    private void loadAdvertLocation() {

        new AdvertLocationLoadTask(getActivity()) {

            @Override
            protected void onSuccess(Object t) throws Exception {
                applyAdvertLocation((AdvertLocation) t);
            }

            protected void applyAdvertLocation(AdvertLocation advertLocation) throws Exception {
                // A null or empty recommend list hides the pager. In that case the partner grid is
                // not built and auto-scroll is not started.
                if (advertLocation != null && advertLocation.getRecommend() != null
                        && advertLocation.getRecommend().size() != 0) {
                    advertViewPager.setVisibility(View.VISIBLE);
                    List<AdvertLocationItem> arr = advertLocation.getRecommend();
                    // Each load creates a new adapter and replaces any earlier one.
                    advertAdapter = new AdvertPageAdapter(getChildFragmentManager(), arr);
                    advertViewPager.setAdapter(advertAdapter);
                    // 加载partner数据
                    if (advertLocation.getPartner() != null && advertLocation.getPartner().size() > 0) {
                        // Takes the same lock as showHomeInfos, so the partner view is not
                        // inserted while the sections are being rebuilt.
                        synchronized (lock) {
                            FragmentAdvertLocationItemAdapter adapter = new FragmentAdvertLocationItemAdapter(
                                    getActivity());
                            for (AdvertLocationItem item : advertLocation.getPartner()) {
                                adapter.addItem(item, null);
                            }
                            LayoutInflater inflater = LayoutInflater.from(getActivity());
                            partnerView = inflater.inflate(R.layout.layout_advert_location_item, null);
                            ScrollbarGridView gv = (ScrollbarGridView) partnerView
                                    .findViewById(R.id.layout_advert_location_item_gv);
                            gv.setAdapter(adapter);
                            gv.setOnItemClickListener(BookHotFragmentNew.this);
                            int count = rootLayout.getChildCount();
                            // If sections already exist the partner grid goes second, after the
                            // first section. For example, with 3 sections shown it becomes child
                            // 1. With an empty root it becomes child 0.
                            int insertIndex=count > 0 ? 1 : 0;
                            ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                            rootLayout.addView(partnerView,insertIndex,params);
                        }
                    }
                    // Placed after setAdapter because scheduleAutoScroll needs the adapter's count
                    // to be greater than 1.
                    scheduleAutoScroll();
                } else {
                    advertViewPager.setVisibility(View.GONE);
                }
            }

        }.execute();

    }

    private void loadHobbies() {

        new BookHobbyLoadTask(getActivity()) {

            @Override
            protected void onSuccess(List<BookHobby> t) throws Exception {
                applyHobbies(t);
            }

            protected void applyHobbies(List<BookHobby> hobbies) throws Exception {
                super.onSuccess(hobbies);
                // On an empty or null list, selectedHobby and hobbyMap keep their previous values.
                // onFinally still loads the home content with the saved tag id.
                if (hobbies == null || hobbies.size() == 0) {
                    return;
                }
                int selectedHobbyTagId = ShareRefrenceUtil.getHobbyTagId();
                hobbyMap.clear();

                for (BookHobby hobby : hobbies) {
                    hobbyMap.put(String.valueOf(hobby.getID()), hobby);
                }

                // A saved id that is not in the list falls back to the first hobby and saves it.
                // For example, saved id 7 with hobbies [3, 5] selects 3 and stores 3.
                selectedHobby = hobbyMap.get(String.valueOf(selectedHobbyTagId));
                if (selectedHobby == null) {
                    selectedHobby = hobbies.get(0);
                    ShareRefrenceUtil.setHobbyTagId(selectedHobby.getID());
                }
                updateTitle();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Chains the home load onto this task, so it runs only once the selection step has
                // finished.
                super.onFinally();
                // 加载首页数据
                loadHomeInfos();
            }

        }.execute();
    }

    /**
     * Gives the advert pager a height of half the screen width, and the hobby title its down arrow.
     */
    final void initView() {
        ViewGroup.LayoutParams params = advertViewPager.getLayoutParams();
        // The width is in pixels; a 1080 px wide screen gives a 540 px tall pager.
        params.height = ScreenUtil.getDisplayMetrics(getActivity()).widthPixels / 2;
        advertViewPager.setLayoutParams(params);
        setArrowIcon(false);
    }

    final void updateTitle() {
        if (selectedHobby != null) {
            titleView.setText(selectedHobby.getName());
        }
    }

    private void showHobbyPopup() {

        initLayoutInflater();

        View view = layoutInflater.inflate(R.layout.layout_hobby_list, null);

        ListView lv = (ListView) view.findViewById(R.id.layout_hobby_list_lv);

        // The popup list is empty if no hobbies have loaded yet.
        ArrayList<BookHobby> arr = new ArrayList<BookHobby>(hobbyMap.values());

        HobbyAdapter adapter = new HobbyAdapter(getActivity(), R.layout.item_hobby_list, arr);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);

        // Closes any popup that is still open, so at most one is shown at a time.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        int width = ScreenUtil.dip2px(getActivity(), 100);

        // The final true makes the window focusable. Together with the background set below, this
        // lets outside touches and the back key dismiss it.
        popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the popup outside a list row also closes it.
                dismissPopup();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every dismissal path, including outside touches, restores the down arrow.
                setArrowIcon(false);
            }
        });
        // An empty background drawable is set so PopupWindow can dismiss on touches outside the
        // window.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.showAsDropDown(titleView, 0, 0);
        // Points the arrow up while the list is open.
        setArrowIcon(true);
    }

    private void setArrowIcon(boolean up) {

        int res = up ? R.drawable.arrow_up : R.drawable.arrow_down;

        Drawable drawable = getResources().getDrawable(res);

        // setCompoundDrawables draws using the drawable's own bounds, so without setBounds the
        // icon would have zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        titleView.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Renders each hobby as a single name row from the given layout. Recycled rows are refilled
     * instead of being inflated again.
     */
    private class HobbyAdapter extends ArrayAdapter<BookHobby> {

        private LayoutInflater inflater = null;

        private int layoutResId;

        private HobbyAdapter(Context context, int layoutResId, List<BookHobby> objects) {
            super(context, layoutResId, objects);
            this.layoutResId = layoutResId;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = inflater.inflate(this.layoutResId, null);
            }
            TextView nameView = (TextView) convertView.findViewById(R.id.item_hobby_list_tv);
            BookHobby hobby = getItem(position);

            nameView.setText(hobby.getName());

            return convertView;
        }
    }

    /**
     * 显示数据
     *
     * @param homeInfos
     */
    private void showHomeInfos(HomeInfos homeInfos) {

        // A null result leaves the current sections in place.
        if (homeInfos != null) {
            Map<String, String> keyNameMap = homeInfos.getKeyNameMap();
            // Names are replaced only when the new map is non-empty, so an empty map keeps the
            // previous section titles.
            if (keyNameMap != null && keyNameMap.size() > 0) {
                this.keyNameMap.clear();
                this.keyNameMap.putAll(keyNameMap);
            }
            List<String> keys = homeInfos.getOrderList();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            synchronized (lock) {
                // This also removes partnerView, which is added back after the loop.
                rootLayout.removeAllViews();

                for (int i = 0; i < keys.size(); i++) {
                    String key = keys.get(i);
                    String name = this.keyNameMap.get(key);

                    List<Book> books = homeInfos.getBookListMap().get(key);
                    // Keys with no books produce no section at all, so a section title never
                    // appears without books.
                    if (books == null || books.size() == 0) {
                        continue;
                    }

                    List<Book> rowBooks = new ArrayList<Book>();

                    // Each section shows one row of the first `col` books. For example, with 4
                    // columns and 10 books, books 1 to 4 are shown.
                    int col = BookShelfFragment.getColumnCount();

                    for (Book book : books) {
                        rowBooks.add(book);
                        if (rowBooks.size() >= col) {
                            break;
                        }
                    }

                    View view = inflater.inflate(R.layout.layout_hot_list, null);

                    TextView nameV = (TextView) view.findViewById(R.id.layout_hot_list_title_tv);

                    nameV.setText(name);

                    TextView more = (TextView) view.findViewById(R.id.layout_hot_list_title_tv_more);
                    // onClick reads this tag back to open the full list for this key.
                    more.setTag("more_" + key);
                    more.setOnClickListener(this);

                    GridView gv = (GridView) view.findViewById(R.id.layout_hot_list_gv);

                    gv.setNumColumns(col);

                    BookHotListAdapter hlAdapter = new BookHotListAdapter(getActivity());

                    fillAdapter(hlAdapter, rowBooks);

                    gv.setAdapter(hlAdapter);

                    gv.setOnItemClickListener(BookHotFragmentNew.this);

                    if (i == 0) {
                        rootLayout.addView(view, 0);
                    } else {
                        rootLayout.addView(view);
                    }

                }

                // The partner grid is re-inserted as the second child, or as the first child when
                // no section was built.
                if (partnerView != null) {
                    int mCount = rootLayout.getChildCount();
                    int insert = mCount > 0 ? 1 : 0;
                    rootLayout.addView(partnerView,insert);
                }
            }

        }

    }

    /**
     * Maps section keys to display titles. It is used for the section headers and for the title
     * passed to the "more" list screen.
     */
    private Map<String, String> keyNameMap = new HashMap<String, String>();

    private void fillAdapter(BookHotListAdapter bookHotListAdapter, List<Book> books) {
        // A null or empty list leaves the adapter untouched.
        if (books == null || books.size() == 0) {
            return;
        }
        for (Book book : books) {
            bookHotListAdapter.addItem(book, null);
        }
    }

}
