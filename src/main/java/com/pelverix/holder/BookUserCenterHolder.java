/*
 * Binds one book row in a user-centre list: title, author, reading progress looked up by book id,
 * and a cover bitmap that an ImageLoadTask loads in the background. onBindItem fills the text and
 * then starts the cover load, while onRefreshView only refills the text and leaves the cover as it
 * is. The holder owns the last cover bitmap it delivered, in coverBitmap. It recycles that bitmap
 * before starting a new load and again on recycle and on destroy, and it clears the ImageView
 * first each time. A finished load is shown only if the task's uuid still matches the book now
 * bound to the row.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.core.LogUtil;
import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.NumberUtil;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.core.ReadRecord;
import com.pelverix.model.Book;
import com.pelverix.task.ReadRecordAllListLoadTask;
import com.pelverix.util.PathUtil;

/**
 * 书籍列表Holder
 *
 */
public class BookUserCenterHolder extends BaseViewHolder<Book, BookListStatus>
        implements android.widget.CompoundButton.OnCheckedChangeListener {

    /**
     * Pixel width that each cover load asks for. It is static, so it is computed once from 80dp on
     * the first loadCover and then shared by every instance.
     */
    private static int coverWidth = 0;
    ImageView coverView;

    TextView titleView;
    TextView authorView;

    TextView descView;

    final String logTag = BookUserCenterHolder.class.getSimpleName();

    public BookUserCenterHolder(View itemView, Context context) {
        super(itemView, context);
    }

    /**
     * The bitmap this holder last placed on coverView. It is recycled when a new cover load
     * starts, on onRecycleItem, and through onDestroy.
     */
    Bitmap coverBitmap;

    @Override
    protected void onInitViews(View item_view) {
        this.coverView = (ImageView) find(R.id.item_book_list_iv);
        this.titleView = (TextView) find(R.id.item_book_list_title);
        this.authorView = (TextView) find(R.id.item_book_list_author);
        this.descView = (TextView) find(R.id.item_book_list_desc);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        // Writes the new checked flag into the item's state and passes the changed view and
        // posIndex to the item. The state is used without a null check, so it must exist whenever
        // this listener fires.
        BookListStatus tag = BookUserCenterHolder.this.getItem().getState();
        tag.setChecked(isChecked);
        BookUserCenterHolder.this.getItem().notifyStateChanged(buttonView,posIndex);
    }

    @Override
    protected void onBindItem() {
        this.bindBookInfo();
        this.loadCover();
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {
        // The bitmap is detached from the view before it is recycled, so the ImageView is never
        // left drawing a recycled bitmap.
        this.coverView.setImageBitmap(null);
        recycleBitmap(this.coverBitmap);
    }

    @Override
    protected void onRefreshView() {
        this.bindBookInfo();
    }

    @Override
    protected void onDestroy() {
        this.onRecycleItem();
        this.coverView = null;
        this.titleView = null;
        this.descView = null;
    }

    private void bindBookInfo() {
        Book book = this.getItem().getData();
        this.titleView.setText(book.getBookTitle());
        // An author that is null or only whitespace leaves the author line empty rather than
        // showing a bare label. The line is still set in that case, so a reused row loses the
        // previous book's author.
        String author = "";
        if (book.getBookAuthor() != null
                && book.getBookAuthor().trim().length() > 0) {
            author = "作者:" + book.getBookAuthor();
        }
        this.authorView.setText(author);
        this.descView.setText(book.getBookDesc());
        // Both branches below overwrite descView, so the row shows the read status, not the
        // description. A book with no read record shows the unread label.
        ReadRecord readRecord = ReadRecordAllListLoadTask.getRecord(book.getBookID());
        if (readRecord == null) {
            descView.setText("未读");
        } else {
            // For example, if formatNumber returns 45.5 for the record's percent, the row reads
            // "已读 45.5%".
            float readScale = NumberUtil.formatNumber(readRecord.getReadPercent());
            String scaleStr = "已读 " + readScale + "%";
            descView.setText(scaleStr);
        }
    }

    private void loadCover() {
        if (coverWidth == 0) {
            coverWidth = ScreenUtil.dip2px(getMyContext(), 80);
        }
        Book book = this.getItem().getData();

        // Releases the previous cover before a new load, so a reused row never shows the last
        // book's image. recycleBitmap skips bitmaps that are already recycled, so reaching this
        // again with the same stale reference does no harm.
        if (null != coverBitmap) {
            this.coverView.setImageBitmap(null); // 回收前先置空
            recycleBitmap(coverBitmap);
        }

        if (book.getBookCoverURL() == null
                || book.getBookCoverURL().trim().length() == 0) {
            return;
        }
        String coverUrl = null;
        // If the cover URL getter throws, coverUrl stays null and the method returns below without
        // loading anything.
        try {
            coverUrl = book.getGenericBookCoverURL();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (coverUrl == null) {
            return;
        }
        String cachedPath = PathUtil.getBookCachePath(book);
        ImageLoadTask task = new ImageLoadTask(getMyContext(), coverUrl,
                cachedPath) {
            @Override
            protected void onSuccess(Bitmap bp) throws Exception {
                Book mBook = BookUserCenterHolder.this.getItem().getData();
                // The row may have been rebound to another book while the image loaded. The uuid,
                // set to the book id at start, is compared case-insensitively with the book bound
                // now, and a mismatching bitmap is recycled instead of shown.
                if (!getUuid().equalsIgnoreCase(mBook.getBookID())) {
                    recycleBitmap(bp);
                    return;
                }
                // coverView is null after onDestroy, so a load that finishes late frees its bitmap
                // instead of keeping it.
                if (coverView != null) {
                    coverView.setImageBitmap(bp);
                    coverBitmap = bp;
                } else {
                    recycleBitmap(bp);
                }
            }
            @Override
            protected void onException(Exception e) throws RuntimeException {
                LogUtil.e(logTag, "book coverImage load Exception:", e);
            }
        };
        // Tags the task with the book id so that onSuccess can detect a rebind, and asks for an
        // image at coverWidth.
        task.setUuid(book.getBookID());
        task.setImageWidth(coverWidth);
        task.execute();
    }

    /**
     * Accepts null and bitmaps that are already recycled, doing nothing for either.
     */
    final void recycleBitmap(Bitmap bp) {
        if (null != bp && !bp.isRecycled()) {
            bp.recycle();
        }
    }
}
