package com.pelverix.model;

/**
 * The box a highlight underline or a note tag covers on a page, in page pixels, with the note
 * (PageInfoPositionRecord) it belongs to. A tap inside the box finds the note.
 */
public class HighXYPosition {

    private float startX;
    private float endX;
    private float startY;
    private float endY;
    private PageInfoPositionRecord ppr;
    private boolean noteTag;

    public HighXYPosition(float startX, float endX, float startY, float endY, PageInfoPositionRecord ppr, boolean noteTag) {
        this.startX = startX;
        this.endX = endX;
        this.startY = startY;
        this.endY = endY;
        this.ppr = ppr;
        this.noteTag = noteTag;
    }

    public float getStartX() {
        return startX;
    }

    public float getEndX() {
        return endX;
    }

    public float getStartY() {
        return startY;
    }

    public float getEndY() {
        return endY;
    }

    public PageInfoPositionRecord getPpr() {
        return ppr;
    }

    public boolean isNoteTag() {
        return noteTag;
    }
}
