/*
 * Collects the layout result of one page: the display units, the line measurements set by the
 * layout code, the first/last/full flags, the read record marking where the page starts, the
 * rendered bitmap and the highlight rectangles. The layout code fills the page through the live
 * content list and the setters. Readers then use getText for the page's words and
 * getHighXYPosition to hit-test taps. Highlight rectangles can only be added; nothing in the class
 * removes them, and both lookups scan them in insertion order.
 */
package com.pelverix.core;

import android.graphics.Bitmap;

import com.pelverix.core.old.YLShowable;
import com.pelverix.model.HighXYPosition;
import com.pelverix.model.PageInfoPositionRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页的排版结果:各行显示单元、位置记录、绘好的位图和高亮区域。
 */
public class PageInfo {

    /**
     * getContent and getShowables return this same live list, so whatever one caller adds is seen
     * through the other.
     */
    private final ArrayList<YLShowable> content = new ArrayList<YLShowable>();
    private final ArrayList<HighXYPosition> highXYPositions = new ArrayList<HighXYPosition>();
    private float lineHeight;
    private float fontLeading;
    private int drawWidth;
    private int paddingLeft;
    private int paddingRight;
    private boolean full;
    private boolean firstPage;
    private boolean lastPage;
    private ReadRecord readRecord;
    private PageInfoPositionRecord positionRecord;
    private Bitmap bitmap;

    public ArrayList<YLShowable> getContent() {
        return content;
    }

    public ArrayList<YLShowable> getShowables() {
        return content;
    }

    /**
     * 本页全部文字,每行一段。
     */
    public String getText() {
        // Only text units are joined and image units are skipped; nothing is inserted between
        // units, so lines stay apart only if each unit's text ends with its own break.
        StringBuilder sb = new StringBuilder();
        for (YLShowable s : content) {
            if (s.getType() == YLShowable.TYPE_TEXT) {
                sb.append(s.getText());
            }
        }
        return sb.toString();
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setFontLeading(float fontLeading) {
        this.fontLeading = fontLeading;
    }

    /**
     * 行顶到行底(文字下缘)的距离。
     */
    public float getLineBottomOffset() {
        // Returns whatever setFontLeading stored; ReaderUtil.getFontLeading computes descent minus
        // ascent, the full height of a text line.
        return fontLeading;
    }

    public int getDrawWidth() {
        return drawWidth;
    }

    public void setDrawWidth(int drawWidth) {
        this.drawWidth = drawWidth;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    /**
     * Both the margin and the text's left edge are the left padding; the right padding is stored
     * but has no getter here.
     */
    public int getMarginLeft() {
        return paddingLeft;
    }

    public int getTextLeft() {
        return paddingLeft;
    }

    public boolean isFull() {
        return full;
    }

    public void setFull(boolean full) {
        this.full = full;
    }

    public boolean isFirstPage() {
        return firstPage;
    }

    public void setFirstPage(boolean firstPage) {
        this.firstPage = firstPage;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    /**
     * 未排满的页是本章最后一页。
     */
    public boolean isLastPageOfChapter() {
        // Derived from full, not from lastPage: any page that layout did not fill counts as the
        // end of its chapter.
        return !full;
    }

    /**
     * Keeps the record object itself, not a copy; pass ReadRecord.getHeaderInfo() if the page's
     * start must not move when the reader's record later changes.
     */
    public void setHeaderInfo(ReadRecord readRecord) {
        this.readRecord = readRecord;
    }

    public ReadRecord getReadRecord() {
        return readRecord;
    }

    public PageInfoPositionRecord getPositionRecord() {
        return positionRecord;
    }

    public void setPositionRecord(PageInfoPositionRecord positionRecord) {
        this.positionRecord = positionRecord;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void addHighXYPosition(HighXYPosition position) {
        highXYPositions.add(position);
    }

    /**
     * 点中的高亮区域,没有则为 null。
     */
    public HighXYPosition getHighXYPosition(float x, float y) {
        // The first rectangle in insertion order wins when rectangles overlap; all four edges are
        // inclusive, so a tap exactly on a border counts as a hit.
        for (HighXYPosition p : highXYPositions) {
            if (x >= p.getStartX() && x <= p.getEndX() && y >= p.getStartY() && y <= p.getEndY()) {
                return p;
            }
        }
        return null;
    }

    public List<HighXYPosition> getHighXYPositions(String rid) {
        List<HighXYPosition> ret = new ArrayList<HighXYPosition>();
        for (HighXYPosition p : highXYPositions) {
            // Entries without a position record are skipped, and a null rid matches nothing, which
            // gives an empty list.
            if (p.getPpr() != null && rid != null && rid.equals(p.getPpr().getRid())) {
                ret.add(p);
            }
        }
        return ret;
    }
}
