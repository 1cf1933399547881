/*
 * Abstract content piece holding a string plus layout state (offsets, line index and count, line
 * spacing) filled in by whoever lays it out. Subclasses, TxtShowable among them, return a type
 * code from getType, for which TYPE_TEXT and TYPE_IMAGE are defined.
 */
package com.pelverix.core.old;

/**
 * 渲染对象，由字符串被切分后构成
 */
public abstract class YLShowable {

    /**
     * 文字
     */
    public static final int TYPE_TEXT = 1;

    /**
     * 图片
     */
    public static final int TYPE_IMAGE = 2;

    protected int startOffset;

    protected int endOffset;

    protected int lineIndex;

    protected int lineCount;

    protected String text;

    protected float lineSpacing;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public void setLineIndex(int lineIndex) {
        this.lineIndex = lineIndex;
    }

    public int getLineCount() {
        return lineCount;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    /**
     * Lets callers tell pieces apart without class checks.
     */
    public abstract int getType();
}
