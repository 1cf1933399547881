/*
 * Holds the reader's display settings as a single row of _reader_style. The id is fixed at 1 and
 * has no setter, so every instance maps to the same row. Defaults come from the field
 * initializers, and createDefault simply returns a new instance. The reading view receives a copy
 * through getStyleData and later compares it with isSame or isChanged field by field, so any
 * setting changed on the live object shows up as a difference against that copy. setFontSize
 * accepts any value; FONT_SIZE_STEP and MAX_FONT_SIZE are not applied inside this class.
 */
package com.pelverix.core;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 阅读风格:字号、行距、边距、主题、翻页方式等,只存一行。
 */
@DatabaseTable(tableName = "_reader_style")
public class ReaderStyle implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Neither constant is checked by setFontSize; stepping up from the default 20 by 2 reaches the
     * 40 cap after 10 steps.
     */
    public static final int FONT_SIZE_STEP = 2;
    public static final int MAX_FONT_SIZE = 40;

    /** 夜间模式使用的主题 */
    public static final String NIGHT_THEME_ID = "0";

    /**
     * Always 1 and has no setter, so saving any instance writes the same single row.
     */
    @DatabaseField(columnName = "_id", id = true)
    private int id = 1;

    @DatabaseField(columnName = "fontSize")
    private int fontSize = 20;

    /**
     * A multiplier of the text height: with the default 1.5, ReaderUtil.getLineHeight returns
     * (descent - ascent) * 1.5.
     */
    @DatabaseField(columnName = "lineSpace")
    private float lineSpace = 1.5f;

    @DatabaseField(columnName = "paddingTop")
    private int paddingTop = 40;

    @DatabaseField(columnName = "paddingBottom")
    private int paddingBottom = 40;

    @DatabaseField(columnName = "paddingLeft")
    private int paddingLeft = 20;

    @DatabaseField(columnName = "paddingRight")
    private int paddingRight = 20;

    /**
     * The theme the user chose; getThemeId replaces it with NIGHT_THEME_ID while nightMode is on,
     * so turning night mode off brings this choice back unchanged.
     */
    @DatabaseField(columnName = "fontThemeId")
    private String fontThemeId = "1";

    @DatabaseField(columnName = "nightMode")
    private boolean nightMode = false;

    @DatabaseField(columnName = "simplified")
    private boolean simplified = true;

    @DatabaseField(columnName = "bold")
    private boolean bold = false;

    @DatabaseField(columnName = "flipType")
    private int flipType = 3;

    @DatabaseField(columnName = "fontId")
    private String fontId = "1";

    /**
     * May hold a name relative to the fonts directory, an absolute path, or the "[custom]" prefix
     * followed by a path; ReaderUtil.createTextPaint resolves all three forms.
     */
    @DatabaseField(columnName = "fontFileName")
    private String fontFileName;

    @DatabaseField(columnName = "wakeLockMinutes")
    private int wakeLockMinutes = 5;

    @DatabaseField(columnName = "volumeKeyMode")
    private int volumeKeyMode = 1;

    public static ReaderStyle createDefault() {
        return new ReaderStyle();
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public float getLineSpace() {
        return lineSpace;
    }

    public float getLineSpacing() {
        return lineSpace;
    }

    public void setLineSpace(float lineSpace) {
        this.lineSpace = lineSpace;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getMarginLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getMarginRight() {
        return paddingRight;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public String getFontThemeId() {
        return fontThemeId;
    }

    public void setFontThemeId(String fontThemeId) {
        this.fontThemeId = fontThemeId;
    }

    /**
     * 绘制用的主题:夜间模式时为夜间主题,否则为所选主题。
     */
    public String getThemeId() {
        return nightMode ? NIGHT_THEME_ID : fontThemeId;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public boolean isSimplified() {
        return simplified;
    }

    public void setSimplified(boolean simplified) {
        this.simplified = simplified;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public int getFlipType() {
        return flipType;
    }

    public void setFlipType(int flipType) {
        this.flipType = flipType;
    }

    public String getFontId() {
        return fontId;
    }

    public void setFontId(String fontId) {
        this.fontId = fontId;
    }

    public String getFontFileName() {
        return fontFileName;
    }

    public void setFontFileName(String fontFileName) {
        this.fontFileName = fontFileName;
    }

    public int getWakeLockMinutes() {
        return wakeLockMinutes;
    }

    public void setWakeLockMinutes(int wakeLockMinutes) {
        this.wakeLockMinutes = wakeLockMinutes;
    }

    public int getVolumeKeyMode() {
        return volumeKeyMode;
    }

    public void setVolumeKeyMode(int volumeKeyMode) {
        this.volumeKeyMode = volumeKeyMode;
    }

    /**
     * Shallow clone; all fields are primitives or Strings, so changing the copy never affects the
     * original.
     */
    public ReaderStyle copy() {
        try {
            return (ReaderStyle) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 交给阅读视图的副本,视图据此判断风格是否变化。
     */
    public ReaderStyle getStyleData() {
        return copy();
    }

    /**
     * Compares every stored field except id, which is 1 on both sides; lineSpace is compared with
     * exact float ==, so only bit-identical values match.
     */
    public boolean isSame(ReaderStyle o) {
        return o != null && fontSize == o.fontSize && lineSpace == o.lineSpace && paddingTop == o.paddingTop
                && paddingBottom == o.paddingBottom && paddingLeft == o.paddingLeft && paddingRight == o.paddingRight
                && eq(fontThemeId, o.fontThemeId) && nightMode == o.nightMode && simplified == o.simplified
                && bold == o.bold && flipType == o.flipType && eq(fontId, o.fontId) && eq(fontFileName, o.fontFileName)
                && wakeLockMinutes == o.wakeLockMinutes && volumeKeyMode == o.volumeKeyMode;
    }

    public boolean isChanged(ReaderStyle o) {
        return !isSame(o);
    }

    /**
     * Null-safe string equality: two nulls are equal, and null never equals a value.
     */
    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
