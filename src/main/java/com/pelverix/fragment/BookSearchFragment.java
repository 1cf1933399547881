/*
 * Search screen with a text box and search button, a grid of hot keywords and an optional advert
 * grid inserted into the root layout. onViewCreated wires the listeners and starts two independent
 * background loads, one for hot keys and one for adverts, whose results fill adapters held in
 * fields. Both a typed query and a tapped hot key open BookListActivity with that keyword, while a
 * tapped advert item is handed to AdvertFragment.openAdvert. onDestroyView releases both adapters
 * and nulls them, and the load callbacks test for null, so results that arrive after teardown
 * change nothing.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.gridview.ScrollbarGridView;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.activity.BookListActivity;
import com.pelverix.adapter.BookSearchAdapter;
import com.pelverix.adapter.FragmentAdvertLocationItemAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.model.AdvertLocation;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.model.StringItem;
import com.pelverix.task.AdvertLocationLoadTask;
import com.pelverix.task.BookHotKeysLoadTask;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 书籍搜索Fragment
 */
public class BookSearchFragment extends SuperFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    @InjectView(R.id.act_book_search_root_layout)
    ViewGroup rootLayout;

    @InjectView(R.id.act_book_search_hot_key_gridview)
    ScrollbarGridView hotKeyGridView;

    /**
     * Created only when an advert result arrives with at least one item; null before that and
     * again after onDestroyView.
     */
    FragmentAdvertLocationItemAdapter advertAdapter = null;

    BookSearchAdapter hotKeyAdapter = null;

    @InjectView(R.id.layout_actionbar_search_edittext)
    EditText searchEditText = null;

    @InjectView(R.id.layout_actionbar_search_iv)
    ImageView searchIcon = null;

    @Override
    protected int getContentView() {
        return R.layout.act_book_search;
    }

    /**
     * The hot-key adapter must be set on the grid before the loads start, because the hot-key
     * callback only fills this adapter and notifies it, never touching the grid itself.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchIcon.setOnClickListener(this);
        hotKeyAdapter = new BookSearchAdapter(getActivity());
        hotKeyGridView.setAdapter(hotKeyAdapter);
        hotKeyGridView.setOnItemClickListener(this);
        expandActionBarLayout();
        loadHotKeys();
        loadAdverts();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the adapters here is the signal the async callbacks check so that they skip
        // their work once the view is gone.
        if (hotKeyAdapter != null) {
            hotKeyAdapter.destory();
            hotKeyAdapter = null;
        }
        if (advertAdapter != null) {
            advertAdapter.destory();
            advertAdapter = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The hot-key grid is recognised by identity; any other grid that reaches this listener is
        // the advert grid, recognised by its adapter type.
        if (parent == hotKeyGridView) {
            StringItem stringItem = hotKeyAdapter.getItem(position).getData();
            String key = stringItem.getStr();
            startActivity(BookListActivity.searchIntent(getActivity(), key));
        } else {
            Adapter adapter = parent.getAdapter();
            if (adapter instanceof FragmentAdvertLocationItemAdapter) {
                AdvertLocationItem advertLocationItem = ((FragmentAdvertLocationItemAdapter) adapter).getItem(position).getData();
                AdvertFragment.openAdvert(advertLocationItem, getActivity());
            }
        }
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("搜索");
    }

    @Override
    public void onClick(View v) {
        // Only the search icon is registered with this listener, so any click is a search request;
        // the text is trimmed, so input made only of spaces counts as empty and just shows the
        // prompt toast.
        String key = searchEditText.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            ToastUtil.show(getActivity(), "请输入关键字");
        } else {
            startActivity(BookListActivity.searchIntent(getActivity(), key));
        }
    }

    private void loadHotKeys() {
        new BookHotKeysLoadTask(getActivity()) {

            @Override
            protected void onSuccess(ArrayList<String> param) throws Exception {
                showHotKeys(param);
            }

            // A null list leaves the grid as it was; otherwise the old keys are cleared first, so
            // a reload replaces the grid's contents rather than appending to them.
            protected void showHotKeys(ArrayList<String> ks) throws Exception {
                if (ks == null) return;
                if (hotKeyAdapter == null) return;
                hotKeyAdapter.clearItems();
                for (String ss : ks) {
                    hotKeyAdapter.addItem(new StringItem(ss), null);
                }
                hotKeyAdapter.notifyDataSetChanged();
            }

        }.execute();
    }

    /**
     * 加载广告
     */
    private void loadAdverts() {
        new AdvertLocationLoadTask(getActivity()) {

            @Override
            protected void onSuccess(Object param) throws Exception {
                AdvertLocation advertLocation = (AdvertLocation) param;
                showAdverts(advertLocation);
            }

            // Returns without touching the layout when there is no result or its purchase list is
            // null or empty.
            protected void showAdverts(AdvertLocation advertLocation) throws Exception {
                if (advertLocation == null) return;
                if (advertLocation.getPurchase() == null) return;
                if (advertLocation.getPurchase().size() == 0) return;
                List<AdvertLocationItem> list = advertLocation.getPurchase();
                if (list ==null) return;
                // The hot-key adapter is null once the view is destroyed. A late result is dropped.
                if (hotKeyAdapter == null) return;
                // The advert block is inflated from its own layout and inserted at child index 1,
                // just after the root layout's first child, at full width and its own height; its
                // grid shares this fragment's item click listener.
                if (list.size()>0){
                    advertAdapter = new FragmentAdvertLocationItemAdapter(getActivity());
                    for (AdvertLocationItem advertLocationItem : list){
                        advertAdapter.addItem(advertLocationItem,null);
                    }
                    View advertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_advert_location_item,null);
                    ScrollbarGridView gridView = (ScrollbarGridView) advertView.findViewById(R.id.layout_advert_location_item_gv);
                    gridView.setAdapter(advertAdapter);
                    gridView.setOnItemClickListener(BookSearchFragment.this);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rootLayout.addView(advertView, 1, layoutParams);
                }
            }

        }.execute();
    }

}
