/*
 * A plain holder for one row of the old library, with a getter and a setter per field and no logic
 * of its own. BookOperator.toBook fills it column by column. Any column that row lacks leaves the
 * matching string null and the matching int 0. toBook never sets bookChapter, so a book read
 * through BookOperator has a null chapter list.
 */
package com.pelverix.oldinfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A book row of the old version's library (see BookOperator), read for the one-time import into
 * the new shelf.
 */
public class Book {

    /**
     * Read with Cursor.getString, so even a numeric id in the old table arrives here as text.
     */
    private String book_id;
    private String bookPath;
    /**
     * The store's id for the book, kept apart from book_id; it is null when the row has no
     * store_bookid column.
     */
    private String store_bookid;
    private String bookCover;
    /**
     * toBook stores true for any nonzero integer in the pending column. For example, 1 gives true,
     * while 0 or a missing column gives false.
     */
    private boolean pending;
    /**
     * An int read with Cursor.getInt; a missing column yields 0, the same value as the first
     * chapter index.
     */
    private int lastReadingChapter;
    private String bookAuthor;
    private String bookType;
    private String bookLanguage;
    private String bookOriginalFileName;
    private String bookPublishedDate;
    /**
     * An int whose values are not interpreted in this class; a missing column yields 0.
     */
    private int bookStatus;
    private String bookTitle;
    private String bookPublisher;
    /**
     * Kept as text here, while NetBookInfo holds the store rating as a float, so comparing the two
     * needs a conversion.
     */
    private String bookAverageRating;
    private String bookScore;
    /**
     * Kept as the raw string from the table; no date parsing happens on read.
     */
    private String lastReadingDate;
    /**
     * Each element is a string-to-string map. No code in the oldinfo readers fills this list, so
     * it stays null unless a caller sets it.
     */
    private ArrayList<HashMap<String, String>> bookChapter;

    public String getBook_id() {
        return book_id;
    }

    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public String getBookPath() {
        return bookPath;
    }

    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
    }

    public String getStore_bookid() {
        return store_bookid;
    }

    public void setStore_bookid(String store_bookid) {
        this.store_bookid = store_bookid;
    }

    public String getBookCover() {
        return bookCover;
    }

    public void setBookCover(String bookCover) {
        this.bookCover = bookCover;
    }

    /** A download that never finished. */
    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public int getLastReadingChapter() {
        return lastReadingChapter;
    }

    public void setLastReadingChapter(int lastReadingChapter) {
        this.lastReadingChapter = lastReadingChapter;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public String getBookLanguage() {
        return bookLanguage;
    }

    public void setBookLanguage(String bookLanguage) {
        this.bookLanguage = bookLanguage;
    }

    public String getBookOriginalFileName() {
        return bookOriginalFileName;
    }

    public void setBookOriginalFileName(String bookOriginalFileName) {
        this.bookOriginalFileName = bookOriginalFileName;
    }

    public String getBookPublishedDate() {
        return bookPublishedDate;
    }

    public void setBookPublishedDate(String bookPublishedDate) {
        this.bookPublishedDate = bookPublishedDate;
    }

    public int getBookStatus() {
        return bookStatus;
    }

    public void setBookStatus(int bookStatus) {
        this.bookStatus = bookStatus;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public String getBookPublisher() {
        return bookPublisher;
    }

    public void setBookPublisher(String bookPublisher) {
        this.bookPublisher = bookPublisher;
    }

    public String getBookAverageRating() {
        return bookAverageRating;
    }

    public void setBookAverageRating(String bookAverageRating) {
        this.bookAverageRating = bookAverageRating;
    }

    public String getBookScore() {
        return bookScore;
    }

    public void setBookScore(String bookScore) {
        this.bookScore = bookScore;
    }

    public String getLastReadingDate() {
        return lastReadingDate;
    }

    public void setLastReadingDate(String lastReadingDate) {
        this.lastReadingDate = lastReadingDate;
    }

    public ArrayList<HashMap<String, String>> getBookChapter() {
        return bookChapter;
    }

    public void setBookChapter(ArrayList<HashMap<String, String>> bookChapter) {
        this.bookChapter = bookChapter;
    }
}
