/*
 * Shows a mixed list of ItemData entries from Book, AdvertLocationItem and Special with a
 * BookListStatus. Books and specials share item_book_list, while adverts use item_advert_list, and
 * one ItemDataListHolder type is created for every row. The view-type overrides report two row
 * kinds so that a recycled row is reused only for the same layout.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BookListStatus;
import com.pelverix.holder.ItemDataListHolder;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.model.Book;
import com.pelverix.model.Special;

public class ItemDataListAdapter extends MyBaseAdapter<ItemData,BookListStatus> {
    public ItemDataListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(Book.class, R.layout.item_book_list);
        addViewType(AdvertLocationItem.class, R.layout.item_advert_list);
        addViewType(Special.class,R.layout.item_book_list);

    }

    @Override
    protected BaseViewHolder<ItemData,BookListStatus> onCreateViewHolder(View view, Context context) {
        return new ItemDataListHolder(view,context);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    public int getViewTypeCount() {
        // Two kinds only, because Special rows share type 0 with books along with their layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from getItemDataType: BOOK gives 0, ADVERT gives 1, and any other value
        // falls back to 0, which keeps every result inside the 0..1 range that getViewTypeCount
        // allows.
        AdapterItem<ItemData,BookListStatus> adapterEntity=getItem(position);
        ItemData itemData= adapterEntity.getData();
        return itemData.getItemDataType()== ItemDataType.BOOK?0:itemData.getItemDataType()==ItemDataType.ADVERT?1:0;
    }
}
