/*
 * Shows a related Book's title and cover, sizing the cover view on every bind to one fifth of the
 * screen width with a 1.3 height ratio. The cover source is the book's generic cover URL. When
 * that is missing or blank, or when getting it throws, any pending load on the view is cancelled
 * and the default drawable shown. Otherwise the load goes to ImageLoaderUtil. onRefreshView
 * rewrites only the title.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BookRelatedHolder extends BaseViewHolder<Book,Void> {

    protected final static String className = BookRelatedHolder.class.getSimpleName();

    ImageView coverView;
    TextView titleView;

    /**
     * Static and computed once, by the first holder that loads a cover, then shared by all
     * instances.
     */
    private static int coverWidth=0;

    public BookRelatedHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View itemView) {
        coverView=find(R.id.item_book_related_iv);
        titleView=find(R.id.item_book_related_title);
    }

    @Override
    protected void onBindItem() {

        Book book=getItem().getData();
        titleView.setText(book.getBookTitle());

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
        Book book=getItem().getData();
        titleView.setText(book.getBookTitle());
    }

    @Override
    protected void onDestroy() {
        onRecycleItem();

        coverView=null;
    }

    private void loadCover(){

        if(coverWidth==0){
            int displayWidth= ScreenUtil.getDisplayMetrics(this.getMyContext()).widthPixels;
            // Example: a 1080px-wide display gives coverWidth=216 and
            // coverHeight=round(216*1.3)=281.
            coverWidth=displayWidth/5;
        }

        int coverHeight=Math.round(coverWidth*1.3f);
        ImageUtil.setLayoutParamsByPX(coverView, coverWidth,coverHeight);

        Book book=getItem().getData();
        String cover=null;
        try {
            cover=book.getGenericBookCoverURL();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(cover==null||cover.trim().length()==0){
            // The display task for this view is cancelled before the default is set. Otherwise a
            // load started for an earlier book on this reused view could finish later and replace
            // the default.
            ImageLoader.getInstance().cancelDisplayTask(coverView);
            coverView.setImageResource(R.drawable.ic_book_default);
            return;
        }

        ImageLoaderUtil.displayBookCover(cover,book ,coverView);
    }
}
