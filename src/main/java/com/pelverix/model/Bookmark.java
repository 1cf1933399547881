/*
 * A bookmark row in ORMLite table "_bookmark", keyed by the uuid string the caller passes in. The
 * place in the book is held as chapterIndex, showableIndex, indexOfShowable and a float scale,
 * with bookId and a title for listing. Because uuid is the id column, two bookmarks with the same
 * key cannot both be stored.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A bookmark, keyed by "bookId_chapter_showableIndex_indexOfShowable", so one place of a book holds
 * one bookmark.
 */
@DatabaseTable(tableName = "_bookmark")
public class Bookmark implements AdapterEntity, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id = true makes uuid the primary key. It has no setter, so it must be given through the
     * one-argument constructor before the object is saved.
     */
    @DatabaseField(columnName = "uuid", id = true)
    private String uuid;

    @DatabaseField(columnName = "bookId")
    private String bookId;

    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = "chapterIndex")
    private int chapterIndex;

    @DatabaseField(columnName = "scale")
    private float scale;

    @DatabaseField(columnName = "showableIndex")
    private int showableIndex;

    @DatabaseField(columnName = "indexOfShowable")
    private int indexOfShowable;

    /**
     * ORMLite needs this no-argument constructor to build objects when it reads rows; uuid stays
     * null until the row's values are filled in.
     */
    public Bookmark() {
    }

    public Bookmark(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getShowableIndex() {
        return showableIndex;
    }

    public void setShowableIndex(int showableIndex) {
        this.showableIndex = showableIndex;
    }

    public int getIndexOfShowable() {
        return indexOfShowable;
    }

    public void setIndexOfShowable(int indexOfShowable) {
        this.indexOfShowable = indexOfShowable;
    }
}
