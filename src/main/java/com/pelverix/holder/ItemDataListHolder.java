/*
 * Binds a mixed list row that holds either a Book or an advert, chosen by the ItemData type. A
 * book row shows its title, author and description, plus a checkbox that appears in edit mode
 * according to BookListStatus. An advert row shows its title and clears the description. Covers
 * start from a default drawable and are then loaded through ImageLoaderUtil. The holder listens to
 * its own checkbox and writes changes back into the item state. Refresh rebinds the text and
 * checkbox but not the cover.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.adapter.ItemData;
import com.pelverix.adapter.ItemDataType;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoaderUtil;

/**
 * 书籍列表Item
 */
public class ItemDataListHolder extends BaseViewHolder<ItemData, BookListStatus>
        implements android.widget.CompoundButton.OnCheckedChangeListener {


    ImageView coverView;

    TextView titleView;

    TextView authorView;

    TextView descView;

    Bitmap coverBitmap;

    CheckBox checkBox;

    ViewGroup downloadLayout;



    public ItemDataListHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View item_view) {
        this.coverView = (ImageView) find(R.id.item_book_list_iv);
        this.titleView = (TextView) find(R.id.item_book_list_title);
        this.authorView = (TextView) find(R.id.item_book_list_author);
        this.descView = (TextView) find(R.id.item_book_list_desc);
        this.checkBox = (CheckBox) find(R.id.item_book_list_cb);
        this.downloadLayout = (ViewGroup) find(R.id.item_advert_list_download_layout);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        // The listener is attached only in bindBook's branch where the state was non-null, so the
        // state here is the one seen at bind time.
        BookListStatus tag = this.getItem().getState();
        tag.setChecked(isChecked);
        this.getItem().notifyStateChanged(buttonView,posIndex);
    }

    @Override
    protected void onBindItem() {
        this.bindItem();
        this.loadCover();
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        bindItem();
    }

    @Override
    protected void onDestroy() {
        this.onRecycleItem();
        this.coverView = null;
        this.titleView = null;
        this.descView = null;
    }

    private void bindItem(){
        ItemData mData=this.getItem().getData();
        // The casts assume the type tag matches the object's class. Any other type leaves every
        // view as it was.
        if(mData.getItemDataType()== ItemDataType.BOOK){
            bindBook((Book)mData);
            return;
        }
        if(mData.getItemDataType()==ItemDataType.ADVERT){
            bindAdvert((AdvertLocationItem)mData);
            return;
        }
    }

    private void bindBook(Book book) {
        this.titleView.setText(book.getBookTitle());
        String author = "";
        if (book.getBookAuthor() != null
                && book.getBookAuthor().trim().length() > 0) {
            author = "作者:" + book.getBookAuthor();
        }
        this.authorView.setText(author);
        this.descView.setText(book.getBookDesc());
        BookListStatus tag = this.getItem().getState();
        if (tag == null) {
            // With no state, the checkbox is only hidden, and its checked value is left unchanged.
            checkBox.setVisibility(View.GONE);
        } else {
            int v = tag.isEditMode() ? View.VISIBLE : View.GONE;
            // The listener is detached while the bound state's values are applied. Otherwise
            // setChecked on a reused row would fire onCheckedChanged and send a notification for a
            // change the user never made.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setVisibility(v);
            checkBox.setChecked(tag.isChecked());
            checkBox.setOnCheckedChangeListener(this);
        }
    }

    private void bindAdvert(AdvertLocationItem advertLocationItem){
        this.titleView.setText(advertLocationItem.getTitle());
        // The description is cleared so that a row reused from a book does not keep that book's
        // text.
        this.descView.setText("");
    }

    private void loadCover() {
        // The default cover is set first, so a reused row shows it instead of the previous item's
        // cover. It stays when the item has no usable URL or while a load is still running.
        coverView.setImageResource(R.drawable.ic_book_default);
        ItemData mData=this.getItem().getData();
        if(mData.getItemDataType()== ItemDataType.BOOK){
            loadBookCover((Book)mData);
            return;
        }
        if(mData.getItemDataType()==ItemDataType.ADVERT){
            loadAdvertCover((AdvertLocationItem)mData);
            return;
        }
    }

    /**
     * 加载书籍封面
     * @param book 书籍
     */
    private void loadBookCover(Book book) {
        // A blank cover URL, or a getter that throws and leaves coverUrl null, keeps the default
        // drawable.
        if (book.getBookCoverURL() == null
                || book.getBookCoverURL().trim().length() == 0) {
            return;
        }
        String coverUrl = null;
        try {
            coverUrl = book.getGenericBookCoverURL();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (coverUrl == null) {
            return;
        }
        ImageLoaderUtil.displayBookCover(coverUrl,book,coverView);
    }

    private void loadAdvertCover(AdvertLocationItem advert){
        // An advert with a null or whitespace-only cover URL keeps the default drawable set in
        // loadCover.
        if (advert.getCoverUrl() == null
                || advert.getCoverUrl().trim().length() == 0) {
            return;
        }
        ImageLoaderUtil.displayAdvertCover(advert.getCoverUrl(), advert,coverView);
    }
}
