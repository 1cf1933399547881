/*
 * Persists a chapter as a row of _book_chapter through ORMLite annotations, keyed by a random UUID
 * assigned when the object is built. Local books fill the fields through setters. Online chapters
 * are filled by copyFrom, which also keeps the OnLineChapterInfo in a field with no column, so
 * that link exists only in memory and getTitle falls back to it. Order, playOrder and navLevel are
 * stored as strings, so any database sort on those columns compares text: "10" comes before "2".
 */
package com.pelverix.core;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelverix.model.OnLineChapterInfo;

import java.io.Serializable;
import java.util.UUID;

/**
 * 目录中的一章:TXT 为文件中的字节区间,EPUB 为 NCX/OPF 中的一项,在线书为服务器章节。
 */
@DatabaseTable(tableName = "_book_chapter")
public class ChapterInfo implements AdapterEntity, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each new instance gets a fresh random UUID, so rebuilding the same chapter list produces new
     * ids every time.
     */
    @DatabaseField(columnName = "id", id = true)
    private String id = UUID.randomUUID().toString();

    @DatabaseField(columnName = "bookID")
    private String bookID;

    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = "src")
    private String src;

    /**
     * Text column; copyFrom writes the online chapter's order as its decimal string, so 12 becomes
     * "12".
     */
    @DatabaseField(columnName = "chapterOrder")
    private String order;

    @DatabaseField(columnName = "playOrder")
    private String playOrder;

    @DatabaseField(columnName = "navLevel")
    private String navLevel;

    /**
     * For TXT chapters this is where the chapter's range starts in the file, and endPosition is
     * where it ends.
     */
    @DatabaseField(columnName = "startPosition")
    private int startPosition;

    @DatabaseField(columnName = "endPosition")
    private int endPosition;

    /**
     * Has no DatabaseField, so a chapter read back from the database has this set to null until
     * setOnLineChapterInfo or copyFrom is called.
     */
    private OnLineChapterInfo onLineChapterInfo;

    /**
     * Takes the book id, name and order from the server chapter and keeps a reference to it; id,
     * src and the positions are left as they were.
     */
    public void copyFrom(OnLineChapterInfo info) {
        this.onLineChapterInfo = info;
        this.bookID = info.getBookId();
        this.title = info.getName();
        this.order = String.valueOf(info.getOrder());
    }

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    /**
     * Writes the same field as setBookID under another spelling; EpubReadHelper.buildChapters
     * calls this one.
     */
    public void setBookId(String bookId) {
        this.bookID = bookId;
    }

    /**
     * 在线章节取其名称。
     */
    public String getTitle() {
        // A stored title always wins; the online name is used only when no title was ever set.
        if (title == null && onLineChapterInfo != null) {
            return onLineChapterInfo.getName();
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setPlayOrder(String playOrder) {
        this.playOrder = playOrder;
    }

    public void setNavLevel(String navLevel) {
        this.navLevel = navLevel;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public OnLineChapterInfo getOnLineChapterInfo() {
        return onLineChapterInfo;
    }

    public void setOnLineChapterInfo(OnLineChapterInfo onLineChapterInfo) {
        this.onLineChapterInfo = onLineChapterInfo;
    }
}
