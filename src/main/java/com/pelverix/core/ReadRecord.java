/*
 * Stores one reading position per book in _book_read_record; bookID is the primary key, so there
 * is at most one row per book. A position is the chapter index, the index of the display unit the
 * page starts at, and the offset inside that unit, with chapter and whole-book percentages kept
 * beside them. Many getters and setters are aliases for the same field, for example
 * getChapter/getChapterIndex and getPosition/getPageIndex, so code that uses either name sees the
 * same value. copy and getHeaderInfo give independent snapshots that pages keep as their own
 * starting point.
 */
package com.pelverix.core;

import com.core.sdk.core.LogUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 阅读记录,每本书一条。页的起点是章节序号+显示单元序号+单元内偏移。
 */
@DatabaseTable(tableName = "_book_read_record")
public class ReadRecord implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * The only key column; userId is stored alongside it but is not part of the key.
     */
    @DatabaseField(columnName = "bookID", id = true)
    private String bookID;

    @DatabaseField(columnName = "userId")
    private String userId;

    @DatabaseField(columnName = "chapterIndex")
    private int chapterIndex = 0;

    @DatabaseField(columnName = "showableIndex")
    private int showableIndex = 0;

    /**
     * Offset inside the unit at showableIndex; for example, chapter 2, unit 5, offset 37 means the
     * page starts 37 positions into unit 5 of chapter 2.
     */
    @DatabaseField(columnName = "indexOfShowable")
    private int indexOfShowable = 0;

    /** 章内百分比 */
    @DatabaseField(columnName = "perInChapter")
    private float perInChapter = 0f;

    /** 全书百分比 */
    @DatabaseField(columnName = "totalPercent")
    private float totalPercent = 0f;

    /** 章内位置,-1 表示只知道章节(同步得来) */
    @DatabaseField(columnName = "position")
    private int position = 0;

    /**
     * Kept as the text the caller supplied; getReadTime returns it unchanged, so its format is
     * whatever the writer used.
     */
    @DatabaseField(columnName = "updateTime")
    private String updateTime;

    public ReadRecord() {
    }

    public static ReadRecord newInstance(String bookId) {
        ReadRecord r = new ReadRecord();
        r.setBookId(bookId);
        return r;
    }

    public String getBookID() {
        return bookID;
    }

    public String getBookId() {
        return bookID;
    }

    public String getDocId() {
        return bookID;
    }

    public void setBookId(String bookId) {
        this.bookID = bookId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getChapter() {
        return chapterIndex;
    }

    public void setChapter(int chapter) {
        this.chapterIndex = chapter;
    }

    public int getShowableIndex() {
        return showableIndex;
    }

    public int getStartShowableIndex() {
        return showableIndex;
    }

    public void setStartShowableIndex(int showableIndex) {
        this.showableIndex = showableIndex;
    }

    public void setPageStartShowableIndex(int showableIndex) {
        this.showableIndex = showableIndex;
    }

    public int getIndexOfShowable() {
        return indexOfShowable;
    }

    public int getStartIndexOfShowable() {
        return indexOfShowable;
    }

    public void setStartIndexOfShowable(int indexOfShowable) {
        this.indexOfShowable = indexOfShowable;
    }

    public void setPageStartIndexOfShowable(int indexOfShowable) {
        this.indexOfShowable = indexOfShowable;
    }

    public float getPerInChapter() {
        return perInChapter;
    }

    public float getChapterPercent() {
        return perInChapter;
    }

    public void setPerInChapter(float perInChapter) {
        this.perInChapter = perInChapter;
    }

    public float getTotalPercent() {
        return totalPercent;
    }

    public float getReadPercent() {
        return totalPercent;
    }

    public void setTotalPercent(float totalPercent) {
        this.totalPercent = totalPercent;
    }

    /**
     * A null progress sets the whole-book percentage to 0 instead of throwing on unboxing.
     */
    public void setProgress(Float progress) {
        this.totalPercent = progress == null ? 0f : progress;
    }

    public int getPosition() {
        return position;
    }

    public int getPageIndex() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getReadTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * 页面头信息:本记录在建页时的副本,页面以此记住自己的起点。
     */
    public ReadRecord getHeaderInfo() {
        // Each call makes a new copy, so a page's remembered start stays put when this record
        // later advances.
        return copy();
    }

    /**
     * 章节与页起点组成的位置键,位置相同则键相同。
     */
    public String getLocationKey() {
        // Leaves out the percentages and position: chapter 2, unit 5, offset 37 gives "2_5_37"
        // whatever the percentages are.
        return chapterIndex + "_" + showableIndex + "_" + indexOfShowable;
    }

    public void log(String tag) {
        LogUtil.d(tag, toLogString());
    }

    /**
     * Shallow clone; every field is a primitive or an immutable String, so the copy shares nothing
     * mutable with the original.
     */
    public ReadRecord copy() {
        try {
            return (ReadRecord) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable; it is wrapped so that callers
            // need not declare it.
            throw new RuntimeException(e);
        }
    }

    /**
     * userId, perInChapter, position and updateTime are not included in the log line.
     */
    public String toLogString() {
        return "bookID=" + bookID + ",chapterIndex=" + chapterIndex + ",showableIndex=" + showableIndex
                + ",indexOfShowable=" + indexOfShowable + ",totalPercent=" + totalPercent;
    }
}
