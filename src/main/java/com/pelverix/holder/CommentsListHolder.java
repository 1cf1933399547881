/*
 * Binds a book comment row: the poster's user id, the comment text after URL decoding, the date,
 * and a five-star rating converted from the stored score. Bind and refresh run the same code, and
 * nothing is cached between calls.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.Comments;

import java.net.URLDecoder;
import java.nio.charset.Charset;

/**
 * 评论列表Item
 */
public class CommentsListHolder extends BaseViewHolder<Comments, Void> {


    TextView userIdView;

    TextView contentView;

    TextView timeView;

    RatingBar ratingBar;


    private final String logTag = CommentsListHolder.class.getSimpleName();

    public CommentsListHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View item_view) {
        this.userIdView = (TextView) find(R.id.item_book_comments_userid);
        this.contentView = (TextView) find(R.id.item_book_comments_content);
        this.timeView = (TextView) find(R.id.item_book_comments_time);
        this.ratingBar = (RatingBar) find(R.id.item_book_comments_rating_bar);
    }

    @Override
    protected void onBindItem() {
        this.bindComment();
    }


    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        this.bindComment();
    }

    @Override
    protected void onDestroy() {
        this.userIdView = null;
        this.contentView = null;
        this.ratingBar = null;
    }

    private void bindComment() {
        Comments comments = this.getItem().getData();
        this.userIdView.setText(comments.getBookCommentsByUserID());
        String bc = comments.getBookComments();
        // Decoding uses the platform's default charset and also turns '+' into a space. If
        // decoding throws, for example on a malformed % escape or a null comment, the exception is
        // printed and the raw value is shown.
        try {
            bc = URLDecoder.decode(bc,
                    Charset.defaultCharset().name());
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.contentView.setText(bc);
        this.timeView.setText(comments.getBookCommentsDate());
        ratingBar.setNumStars(5);
        // Halves the stored score to fit five stars, so 7 becomes 3.5 stars. The 1.0f factor makes
        // the division floating point when the rating is an integer, so the half star is kept.
        float ratingPecent = comments.getBookRating() * 1.0f / 2;// 换算成5星制
        ratingBar.setRating(ratingPecent);
    }
}
