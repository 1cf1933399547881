/*
 * Fills itself from a JSON side file. getFromSDCard reads "<bookPath>.info" with the shared Gson
 * into a temporary instance and copies its five fields over. For example, "/sdcard/a.txt" reads
 * "/sdcard/a.txt.info". If the file is missing, the parse yields null, or any exception is caught
 * and printed, the fields keep their previous values.
 */
package com.pelverix.oldinfo;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;

/**
 * The store information the old version kept beside a downloaded book file, as JSON in
 * "<book file>.info". A book without that file keeps every field null (rating 0).
 */
public class NetBookInfo {

    private String bookID;
    private String bookTitle;
    private String bookAuthor;
    /**
     * A float, 0 until an info file supplies one.
     */
    private float bookAverageRating;
    private String bookCoverURL;

    public void getFromSDCard(String bookPath) {
        String infoPath = bookPath + ".info";
        try {
            if (IOUtil.fileExist(infoPath)) {
                NetBookInfo info = GsonUtil.getGson().fromJson(IOUtil.getFileForText(infoPath), NetBookInfo.class);
                if (info != null) {
                    bookID = info.bookID;
                    bookTitle = info.bookTitle;
                    bookAuthor = info.bookAuthor;
                    bookAverageRating = info.bookAverageRating;
                    bookCoverURL = info.bookCoverURL;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getBookID() {
        return bookID;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public float getBookAverageRating() {
        return bookAverageRating;
    }

    public String getBookCoverURL() {
        return bookCoverURL;
    }
}
