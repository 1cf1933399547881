package com.core.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.core.sdk.ui.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * List adapter of {@link AdapterItem}s: each data class is bound to a layout with
 * {@link #addViewType}, and each inflated row gets a holder from {@link #onCreateViewHolder}.
 * D: data, S: the row's state.
 */
public abstract class MyBaseAdapter<D extends AdapterEntity, S> extends BaseAdapter {

    protected final String TAG = this.getClass().getSimpleName();

    private final ArrayList<AdapterItem<D, S>> mData = new ArrayList<AdapterItem<D, S>>();

    // data class name -> layout
    private final HashMap<String, Integer> mViewTypeMap = new HashMap<String, Integer>();

    // the distinct layouts; a layout's index is its view type
    private final ArrayList<Integer> layouts = new ArrayList<Integer>();

    // every holder made, destroyed in destory()
    private final List<BaseViewHolder<D, S>> holders = new ArrayList<BaseViewHolder<D, S>>();

    private final Context context;

    private final LayoutInflater mInflater;

    public MyBaseAdapter(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        // Runs inside this constructor, before the subclass's field initializers.
        this.onInitViewType();
    }

    protected abstract void onInitViewType();

    protected abstract void onDestory();

    protected abstract BaseViewHolder<D, S> onCreateViewHolder(View view, Context context);

    /**
     * Items of exactly this class inflate this layout.
     */
    protected void addViewType(Class<? extends D> itemClz, int layoutId) {
        mViewTypeMap.put(itemClz.getName(), layoutId);
        if (!layouts.contains(layoutId)) {
            layouts.add(layoutId);
        }
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, layouts.size());
    }

    @Override
    public int getItemViewType(int position) {
        return layouts.indexOf(layoutOf(getItem(position)));
    }

    private Integer layoutOf(AdapterItem<D, S> item) {
        return mViewTypeMap.get(item.getData().getClass().getName());
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public AdapterItem<D, S> getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterItem<D, S> item = getItem(position);
        BaseViewHolder<D, S> holder;
        // The list hands back only rows of this item's view type, so of its layout.
        if (convertView == null) {
            convertView = mInflater.inflate(layoutOf(item), parent, false);
            holder = onCreateViewHolder(convertView, context);
            holder.initViews();
            holders.add(holder);
            convertView.setTag(holder);
        } else {
            holder = (BaseViewHolder<D, S>) convertView.getTag();
        }
        holder.setPosIndex(position);
        holder.setItem(item);
        return convertView;
    }

    public AdapterItem<D, S> addItem(D data, S state) {
        return addItem(mData.size(), data, state);
    }

    public AdapterItem<D, S> addItem(int index, D data, S state) {
        AdapterItem<D, S> item = new AdapterItem<D, S>(data, state);
        mData.add(index, item);
        return item;
    }

    public AdapterItem<D, S> addItem(D data, S state, OnAdapterItemStateChangeListener<D, S> l) {
        AdapterItem<D, S> item = addItem(data, state);
        item.setOnAdapterItemStateChangeListener(l);
        return item;
    }

    public void delItem(AdapterItem<D, S> item) {
        mData.remove(item);
    }

    public void clearItems() {
        mData.clear();
    }

    /**
     * A copy of the item list; the items themselves are shared.
     */
    public ArrayList<AdapterItem<D, S>> getItems() {
        return new ArrayList<AdapterItem<D, S>>(mData);
    }

    protected Context getMyContext() {
        return context;
    }

    public void destory() {
        try {
            onDestory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (BaseViewHolder<D, S> holder : holders) {
            holder.destroy();
        }
        holders.clear();
    }
}
