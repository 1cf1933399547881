/*
 * Binds a Book into a list row with title, author, description and cover, plus a checkbox driven
 * by the row's BookListStatus. onBindItem fills the text and loads the cover, while onRefreshView
 * refills only the text and checkbox. A user toggle writes the new value into the item's state
 * object and notifies the item with this holder's position, so the selection lives in that state
 * rather than in the view.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoaderUtil;

public class BookListHolder extends BaseViewHolder<Book,BookListStatus> implements  CompoundButton.OnCheckedChangeListener {

    ImageView coverView;
    TextView titleView;
    TextView authorView;
    TextView descView;
    CheckBox checkBox;
    private final String className = BookListHolder.class.getSimpleName();



    public BookListHolder(View itemView, Context context) {
        super(itemView, context);
    }

    private static int coverSize=0;

    @Override
    protected void onInitViews(View itemView) {
        coverView=find(R.id.item_book_list_iv);
        titleView=find(R.id.item_book_list_title);
        authorView=find(R.id.item_book_list_author);
        descView=find(R.id.item_book_list_desc);
        checkBox=find(R.id.item_book_list_cb);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The state is updated before notifyStateChanged, so whatever reacts to the notification
        // already sees the new checked value.
        getItem().getState().setChecked(isChecked);
        getItem().notifyStateChanged(compoundButton,this.posIndex);
    }

    @Override
    protected void onBindItem() {
        bindBook();
        loadCover();
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        bindBook();
    }

    @Override
    protected void onDestroy() {
        onRecycleItem();
        coverView=null;
        titleView=null;
        descView=null;
    }

    private void bindBook(){
        Book book=getItem().getData();
        titleView.setText(book.getBookTitle());
        // Starts empty, so a reused row never keeps the previous book's author. The "作者:" (author)
        // prefix is added only when the author is non-blank.
        String _bookAuthor="";
        if(book.getBookAuthor()!=null&&book.getBookAuthor().trim().length()>0){
            _bookAuthor="作者:"+book.getBookAuthor();
        }
        authorView.setText(_bookAuthor);
        descView.setText(book.getBookDesc());
        BookListStatus bookListStatus=getItem().getState();
        // A null state means this list has no selection, so the checkbox is hidden and its
        // listener is left untouched.
        if(bookListStatus==null){
            checkBox.setVisibility(View.GONE);
        }else{
            int cbVisibility=View.GONE;
            if(bookListStatus.isEditMode()){
                cbVisibility=View.VISIBLE;
            }
            // The listener is detached while the saved checked value is restored, so setChecked
            // doesn't fire onCheckedChanged and notify as if the user had toggled. It is
            // reattached afterwards.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setVisibility(cbVisibility);
            checkBox.setChecked(bookListStatus.isChecked());
            checkBox.setOnCheckedChangeListener(this);
        }
    }

    private void loadCover(){
        if(coverSize==0){
            coverSize= ScreenUtil.dip2px(getMyContext(),80);
        }
        Book book=getItem().getData();
        // The placeholder is shown first, so a book with a null or blank cover URL, which returns
        // below, never keeps a recycled row's old image.
        coverView.setImageResource(R.drawable.ic_book_default);
        if(book.getBookCoverURL()==null||book.getBookCoverURL().trim().length()==0){
            return;
        }
        String cover=null;
        try {
            // A failure here leaves cover null, and it is still passed to displayBookCover.
            cover=book.getGenericBookCoverURL();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageLoaderUtil.displayBookCover(cover,book, coverView);
    }

}
