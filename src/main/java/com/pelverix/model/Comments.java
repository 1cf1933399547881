package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

/**
 * A reader's comment on a book, as GetComments returns it. The rating runs from 0 to 10.
 */
public class Comments implements AdapterEntity {

    private String BookCommentsByUserID;
    private String BookComments;
    private String BookCommentsDate;
    private int BookRating;

    public String getBookCommentsByUserID() {
        return BookCommentsByUserID;
    }

    public String getBookComments() {
        return BookComments;
    }

    public String getBookCommentsDate() {
        return BookCommentsDate;
    }

    public int getBookRating() {
        return BookRating;
    }
}
