/*
 * Carries one book's reading progress: the chapter, the share read within it (perInChapter), the
 * overall percent and an int position, plus the book's title, author, cover URL, ebook URL, size
 * and score for listing. The same object is stored in ORMLite table "_update_progress_param" with
 * sid as the primary key. sid and userId have setters only, so a caller must set both before
 * saving.
 */
package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One book's reading progress as it is sent to and returned by UpdateProgress (Gson), and kept
 * locally per user. sid (book id + user id) is the primary key.
 */
@DatabaseTable(tableName = "_update_progress_param")
public class UpdateProgressParam {

    /**
     * Nothing here builds sid from bookid and userId; the caller composes it, and storing progress
     * again under the same sid addresses the same row.
     */
    @DatabaseField(columnName = "sid", id = true)
    private String sid;

    @DatabaseField(columnName = "userId")
    private String userId;

    @DatabaseField(columnName = "bookid")
    private String bookid;

    @DatabaseField(columnName = "chapter")
    private int chapter;

    @DatabaseField(columnName = "perInChapter")
    private float perInChapter;

    @DatabaseField(columnName = "totalPercent")
    private float totalPercent;

    @DatabaseField(columnName = "position")
    private int position;

    @DatabaseField(columnName = "bookTitle")
    private String bookTitle;

    @DatabaseField(columnName = "bookAuthor")
    private String bookAuthor;

    @DatabaseField(columnName = "bookCoverURL")
    private String bookCoverURL;

    @DatabaseField(columnName = "ebookURL")
    private String ebookURL;

    @DatabaseField(columnName = "bookSize")
    private int bookSize;

    @DatabaseField(columnName = "bookScore")
    private int bookScore;

    /**
     * ORMLite requires a no-argument constructor to create objects from rows; all fields start
     * null or 0.
     */
    public UpdateProgressParam() {
    }

    /**
     * Fills only the progress fields. sid, userId and the descriptive book fields stay null or 0
     * until their setters are called, so a row saved straight after this would have no key.
     */
    public UpdateProgressParam(String bookid, int chapter, float perInChapter, float totalPercent, int position) {
        this.bookid = bookid;
        this.chapter = chapter;
        this.perInChapter = perInChapter;
        this.totalPercent = totalPercent;
        this.position = position;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBookid() {
        return bookid;
    }

    /**
     * Changing bookid does not touch sid, so the key and the bookid column stay consistent only if
     * the caller resets sid as well.
     */
    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public int getChapter() {
        return chapter;
    }

    public float getPerInChapter() {
        return perInChapter;
    }

    public float getTotalPercent() {
        return totalPercent;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public String getBookCoverURL() {
        return bookCoverURL;
    }

    public void setBookCoverURL(String bookCoverURL) {
        this.bookCoverURL = bookCoverURL;
    }

    public String getEbookURL() {
        return ebookURL;
    }

    public void setEbookURL(String ebookURL) {
        this.ebookURL = ebookURL;
    }

    public int getBookSize() {
        return bookSize;
    }

    public void setBookSize(int bookSize) {
        this.bookSize = bookSize;
    }

    public int getBookScore() {
        return bookScore;
    }

    public void setBookScore(int bookScore) {
        this.bookScore = bookScore;
    }
}
