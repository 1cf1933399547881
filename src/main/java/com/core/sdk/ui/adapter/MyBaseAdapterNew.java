/*
 * A ListView adapter that maps each item's data class to a list of layout resource IDs and picks
 * one by the current style index. getView reuses a recycled view only when its recorded layout
 * matches the item's layout; otherwise it inflates a new view and creates a holder through
 * onCreateViewHolder. Every holder created is kept in viewMap so destory can call destroy on each
 * of them. mHolderList tracks which holder currently shows which position. Subclasses register
 * layouts in onInitViewType, and the data mutators never notify, so callers must call
 * notifyDataSetChanged themselves.
 */
package com.core.sdk.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.ui.holder.IViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * 主要做了以下工作：<br>
 * 1、如何注入ViewHolder：和ViewType进行绑定,一个ViewType对应一个Holder,同时提供绑定多个ViewType到一样的Holder上<br>
 * 2、如何确保ViewHolder已经被Destory()了,如果在调用onDestory回调后,还存在为destroy的Holder,进行强制destroy<br>
 */
public abstract class MyBaseAdapterNew<T extends AdapterEntity, STATE>
        extends BaseAdapter {

    /**
     * Uses the runtime subclass's simple name, not this base class's name.
     */
    protected final String TAG = this.getClass().getSimpleName();

    // 列表数据
    private final ArrayList<AdapterItem<AdapterEntity, STATE>> mData;

    // 1.viewType对应一个map(class,viewType)
    private HashMap<String, ArrayList<Integer>> mViewTypeMap;

    // 2.存放viewHolder的信息
    private SparseArray<IViewHolder<AdapterEntity, STATE>> mHolderList;

    // 3.context上下文
    private Context context = null;

    // 4.转换器
    private LayoutInflater mInflater = null;

    // 5.viewHolder对应的View的map
    private final ConcurrentHashMap<String, IViewHolder<AdapterEntity, STATE>> viewMap;

    // 6.当前资源的类型
    private int mStyleIndex = 0;

    // 7.每个已生成View所用的Layout资源ID
    private final WeakHashMap<View, Integer> mViewLayoutMap = new WeakHashMap<View, Integer>();

    /**
     * @param context
     */
    public MyBaseAdapterNew(Context context) {
        // 1.初始化基本变量
        mViewTypeMap = new HashMap<String, ArrayList<Integer>>();
        mData = new ArrayList<AdapterItem<AdapterEntity, STATE>>();
        mHolderList = new SparseArray<IViewHolder<AdapterEntity, STATE>>();
        this.viewMap = new ConcurrentHashMap<String, IViewHolder<AdapterEntity, STATE>>();

        this.context = context;
        this.mInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Runs last, after the maps and inflater exist, because addViewType needs mViewTypeMap.
        // Subclass field initializers have not run yet at this point, so an override can only use
        // this class's state.
        this.onInitViewType();
    }

    //初始化Class对应的View资源信息
    protected abstract void onInitViewType();

    /**
     * 销毁方法,用于给子类自定义操作
     */
    protected abstract void onDestory();

    /**
     * 添加ViewType
     *
     * @param itemClz
     * @param viewType int viewType 一个Class可对应多个ViewType,按styleIndex选取
     */
    protected void addViewType(final Class<? extends AdapterEntity> itemClz,
                               int viewType) {
        // Keyed by the exact runtime class name, so subclasses of a registered entity class need
        // their own registration.
        String key = itemClz.getName();
        if (mViewTypeMap.containsKey(key)) {
            // Repeated calls for one class append in call order, and that order is the index
            // setStyleIndex selects, e.g. calls with A then B give [A, B] and style index 1 picks
            // B. The values are passed straight to LayoutInflater.inflate, so they must be layout
            // resource IDs.
            mViewTypeMap.get(key).add(viewType);
        } else {
            ArrayList<Integer> ll = new ArrayList<Integer>();
            ll.add(viewType);
            mViewTypeMap.put(key, ll);
        }
    }

    public int getCount() {
        return mData.size();
    }

    public AdapterItem<AdapterEntity, STATE> getItem(int position) {
        return mData.get(position);
    }

    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items are inserted or removed before it.
        return position;
    }

    //1.保存view和holder的关系
    public View getView(final int position, View convertView, ViewGroup parent) {
        //1.获取到绑定的position
        final int posIndex = position;

        final View convertView1;
        BaseViewHolder<AdapterEntity, STATE> holder;
        // The layout and holder are chosen only when a view is inflated. A recycled view with the
        // same layout keeps the holder stored in its tag.
        final Integer layoutId = getResourceId(posIndex);
        // Example: the item needs layout L2 but convertView was inflated with L1, so the map
        // lookup gives L1, the check fails, and a fresh view and holder are made instead of
        // binding into the wrong layout.
        if (convertView == null || !layoutId.equals(mViewLayoutMap.get(convertView))) {
            convertView1 = inflateView(posIndex, null, parent);
            mViewLayoutMap.put(convertView1, layoutId);
            holder = createViewHolder(convertView1);
            // The tag is the only link from a recycled view back to its holder in the else branch.
            convertView1.setTag(holder);

            //将控件和holder绑定
            this.viewMap.put(holder.toString(), holder);
        } else {
            convertView1 = convertView;
            // TAG当前已经setView了
            holder = (BaseViewHolder<AdapterEntity, STATE>) convertView1.getTag();
        }

        // 将数据和当前的View进行绑定
        holder.setPosIndex(posIndex);
        holder.setItem(getItem(posIndex));

        // 不管你是新加载还是之前老的控件,都会将他放到list中,一旦销毁,将所有的都销毁掉
        int oldIndex = this.mHolderList.indexOfValue(holder);
        // A recycled holder still sits at its old position. Example: the holder shown at 3 is
        // reused for 10, so entry 3 is removed before 10 is put, and getViewHolder(3) then returns
        // null.
        if (oldIndex >= 0) {
            this.mHolderList.removeAt(oldIndex);
        }
        this.mHolderList.put(posIndex, holder);

        return convertView1;
    }

    private AdapterItem<AdapterEntity, STATE> convertDataToAdapterItem(
            AdapterEntity data, STATE state) {
        // Null data yields null, which callers treat as "nothing added".
        if (data == null) {
            return null;
        }
        AdapterItem<AdapterEntity, STATE> item = new AdapterItem<AdapterEntity, STATE>(
                data, state);
        return item;
    }

    private List<AdapterItem<AdapterEntity, STATE>> convertDataListToAdapterItemList(
            List<AdapterEntity> datas, List<STATE> states) {
        List<AdapterItem<AdapterEntity, STATE>> itemList = new ArrayList<AdapterItem<AdapterEntity, STATE>>();
        AdapterItem<AdapterEntity, STATE> item;
        // Pairs datas[i] with states[i], so states needs at least as many entries as datas. Null
        // data is skipped, so the result may be shorter than datas.
        for (int index = 0; index < datas.size(); index++) {
            item = convertDataToAdapterItem(datas.get(index), states.get(index));
            if (item != null) {
                itemList.add(item);
            }
        }
        return itemList;
    }

    /**
     * 添加Item到列表底部
     *
     * @param data
     * @param state
     * @return
     */
    public AdapterItem<AdapterEntity, STATE> addItem(AdapterEntity data, STATE state) {
        return addItem(mData.size(), data, state);
    }

    /**
     * 添加Item到列表底部
     *
     * @param item
     * @return
     */
    public AdapterItem<AdapterEntity, STATE> addItem(
            AdapterItem<AdapterEntity, STATE> item) {
        this.mData.add(item);
        return item;
    }

    /**
     * 插入AdapterItem到列表指定位置
     *
     * @param data
     * @param index
     * @param state
     * @return
     */
    public AdapterItem<AdapterEntity, STATE> addItem(int index, AdapterEntity data,
                                                     STATE state) {
        AdapterItem<AdapterEntity, STATE> item = convertDataToAdapterItem(data,
                state);
        if (item != null) {
            // With null data nothing is inserted and null is returned.
            this.mData.add(index, item);
        }
        return item;
    }

    /**
     * 添加AdapterItem到列表底部
     *
     * @param data
     * @param state
     * @param l
     * @return
     */
    public AdapterItem<AdapterEntity, STATE> addItem(AdapterEntity data, STATE state,
                                                     OnAdapterItemStateChangeListener<AdapterEntity, STATE> l) {
        AdapterItem<AdapterEntity, STATE> item = addItem(data, state);
        if (item != null) {
            // The listener is attached only when the item was actually added.
            item.setOnAdapterItemStateChangeListener(l);
        }
        return item;
    }

    /**
     * 插入AdapterItem集合到列表指定位置
     *
     * @param index
     * @param datas
     * @param states
     * @return
     */
    public List<AdapterItem<AdapterEntity, STATE>> addItems(int index,
                                                            List<AdapterEntity> datas, List<STATE> states) {
        List<AdapterItem<AdapterEntity, STATE>> mItems = convertDataListToAdapterItemList(
                datas, states);
        // Returns only the items actually inserted, without the null-data entries.
        this.mData.addAll(index, mItems);
        return mItems;
    }

    /**
     * 删除指定的AdapterItem
     *
     * @param item
     */
    public void delItem(AdapterItem<AdapterEntity, STATE> item) {
        if (item != null) {
            // Removes the first element equal to item, if present.
            this.mData.remove(item);
        }
    }

    public AdapterItem<AdapterEntity, STATE> delItem(int index) {
        // Only indexes past the end are answered with null.
        if (index >= mData.size()) {
            return null;
        }
        return this.mData.remove(index);
    }

    /**
     * 清除所有AdapterItem
     */
    public void clearItems() {
        this.mData.clear();
    }

    //根据view创建ViewHolder,这里的view就是itemView
    private BaseViewHolder<AdapterEntity, STATE> createViewHolder(
            final View convertView1) {
        BaseViewHolder<AdapterEntity, STATE> holder = this
                .onCreateViewHolder(convertView1, this.context);
        // initViews runs once per holder, right after creation, before any setItem.
        holder.initViews();
        return holder;
    }

    /**
     * 返回子类实现的ViewHolder用于创建
     *
     * @return
     */
    protected abstract BaseViewHolder<AdapterEntity, STATE> onCreateViewHolder(
            View view, Context context);

    /**
     * 生成View
     *
     * @param position   当前位置
     * @param convertView
     * @param parent
     * @return
     */
    private View inflateView(int position, View convertView, ViewGroup parent) {
        //保存当前资源的ID
        final Integer IViId = getResourceId(position);
        final View convertView1;
        if (convertView == null) {
            // attachToRoot is false because the ListView attaches the returned view itself.
            convertView1 = mInflater.inflate(IViId, parent, false);
        } else {
            convertView1 = convertView;
        }
        return convertView1;
    }

    /**
     * 获取当前id和class的资源文件ID
     *
     * @param position
     * @return
     */
    private Integer getResourceId(int position) {
        AdapterItem<AdapterEntity, STATE> adapterItem = getItem(position);
        // Example: the class was registered with [L1, L2] and style index 0 gives L1.
        return getResourceId(adapterItem.getData()).get(
                this.getStyleIndex());
    }

    // 得到当前所在的类型
    protected int getStyleIndex() {
        return mStyleIndex;
    }

    //设置当前的类型
    public final void setStyleIndex(int styleIndex) {
        // Does not notify. The next getView calls use the new index, and recycled views made with
        // another layout are re-inflated by the layout check in getView.
        this.mStyleIndex = styleIndex;
    }

    /**
     * 根据类型获取Layout
     *
     * @param data
     * @return
     */
    private ArrayList<Integer> getResourceId(AdapterEntity data) {
        return mViewTypeMap.get(data.getClass().getName());
    }

    protected Context getMyContext() {
        return context;
    }

    public void destory() {
        // The subclass hook's exceptions are caught so the holder cleanup below still runs.
        try {
            this.onDestory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collection<IViewHolder<AdapterEntity, STATE>> viewList = this.viewMap
                .values();
        for (IViewHolder<AdapterEntity, STATE> iViewHolder : viewList) {
            iViewHolder.destroy();
        }

        // 做个强制
        mHolderList.clear();
        viewMap.clear();
        // With the class registrations gone, getView can no longer resolve a layout afterwards.
        // Item data in mData is kept.
        mViewTypeMap.clear();
        //4.清理所有的引用数据
        System.gc();
    }

    public ArrayList<AdapterItem<AdapterEntity, STATE>> getItems() {
        // A new list of the same item objects: adding or removing on it does not change the
        // adapter's data, but changing an item does.
        ArrayList<AdapterItem<AdapterEntity, STATE>> result = new ArrayList<AdapterItem<AdapterEntity, STATE>>();
        result.addAll(mData);
        return result;
    }

    /**
     * 通知数据集之前的触发事件,用于子类实现(以onPrepareNotifyDataSetChanged方式命名)
     */
    public void onPrepareNotifyDataSetChanged() {
    }

    /**
     * 提示数据集之后的触发事件,用户子类实现(同上以onPostNotifyDataSetChanged方式命名)
     */
    public void onPostNotifyDataSetChanged() {
    }

    @Override
    public void notifyDataSetChanged() {
        // The hooks bracket the base notification, so subclasses can adjust state before views are
        // re-bound and react after.
        this.onPrepareNotifyDataSetChanged();
        super.notifyDataSetChanged();
        this.onPostNotifyDataSetChanged();
    }

    public IViewHolder<AdapterEntity, STATE> getViewHolder(int position) {
        // Returns null for positions with no bound holder, e.g. ones never shown or whose holder
        // was reused elsewhere.
        IViewHolder<AdapterEntity, STATE> viewHolder = mHolderList.get(
                position,
                null);
        return viewHolder;
    }

    @Deprecated
    public static final void printStatck() {

        // The first frame printed is printStatck itself, followed by its caller and so on up the
        // stack.
        StackTraceElement[] stes = new Throwable().getStackTrace();
        if (stes != null) {
            String out;
            for (int i = 0; i < stes.length; i++) {
                StackTraceElement ste = stes[i];
                out = ste.getClassName() + "->" + ste.getMethodName() + " line:"
                        + ste.getLineNumber();
                System.out.println(out);
            }
        }
    }
}
