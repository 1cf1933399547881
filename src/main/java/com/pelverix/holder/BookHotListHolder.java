/*
 * Binds a Book's title and cover into a grid cell. The cover size is worked out once from the
 * screen width and the shelf's column count, then shared by every instance. onInitViews sizes the
 * cover view, onBindItem sets the title and starts the cover load, and onRefreshView rewrites only
 * the title, leaving the cover as it is.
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
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoaderUtil;

public class BookHotListHolder extends BaseViewHolder<Book,Void> {

    ImageView coverView;
    TextView titleView;
    private final String className = BookHotListHolder.class.getSimpleName();

    /**
     * Static, so the first holder to initialise computes it and every later holder reuses the
     * value. It is only computed while it is still 0.
     */
    private static int coverWidth=0;

    public BookHotListHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View itemView) {
        coverView=find(R.id.item_book_list_iv);
        titleView=find(R.id.item_book_list_title);

        if(coverWidth==0){
            int screen_width=ScreenUtil.getDisplayMetrics(getMyContext()).widthPixels;

            int col_size= BookShelfFragment.getColumnCount();
            int dp10=ScreenUtil.dip2px(getMyContext(),10);
            // Reserves two 10dp outer margins plus six more 10dp units, then one 10dp gap between
            // each pair of columns. Example at density 3 (dp10=30) on a 1080px screen with 3
            // columns: spaceW=240, so coverWidth=(1080-240-60)/3=260 and
            // coverHeight=round(260*1.33)=346.
            int spaceW=dp10*2+dp10*(6);
            coverWidth=(screen_width-spaceW-dp10*(col_size-1))/col_size;
        }

        int coverHeight=Math.round(coverWidth*1.33f);

        ImageUtil.setLayoutParamsByPX(coverView, coverWidth,coverHeight);
    }

    @Override
    protected void onBindItem() {
        bindTitle();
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
        bindTitle();
    }

    @Override
    protected void onDestroy() {
        onRecycleItem();
    }

    private void bindTitle(){
        Book book=getItem().getData();
        titleView.setText(book.getBookTitle());
    }

    private void loadCover(){
        Book book=getItem().getData();
        // The placeholder is set before the URL check, so a reused view whose new book has no
        // cover URL shows the default instead of the previous book's cover.
        coverView.setImageResource(R.drawable.ic_book_default);
        if(book.getBookCoverURL()==null||book.getBookCoverURL().trim().length()==0){
            return;
        }
        String cover=null;
        try {
            // If getGenericBookCoverURL throws, cover stays null and is still handed to
            // displayBookCover.
            cover=book.getGenericBookCoverURL();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageLoaderUtil.displayBookCover(cover,book, coverView);
    }
}
