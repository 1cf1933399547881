/*
 * A reader colour theme persisted in ORMLite table "_font_theme" under a string id. Colours are
 * stored as packed ARGB ints: the five-argument constructor parses colour strings with
 * Color.parseColor, while setTextColor takes an int directly. bgRes holds a background drawable
 * id, and bgLocalPath, set separately, holds the path of a picture the user chose.
 */
package com.pelverix.model;

import android.graphics.Color;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A reader colour theme: text colour, and a background image (a drawable, or a picture file the
 * user chose) with a plain colour behind it. Colours are given as "#rrggbb".
 */
@DatabaseTable(tableName = "_font_theme")
public class FontTheme implements AdapterEntity, Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "id", id = true)
    private String id;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "textColor")
    private int textColor;

    @DatabaseField(columnName = "bgRes")
    private int bgRes;

    @DatabaseField(columnName = "bgColor")
    private int bgColor;

    @DatabaseField(columnName = "bgLocalPath")
    private String bgLocalPath;

    /**
     * ORMLite uses this constructor to rebuild rows; until the fields are filled, both colours are
     * 0, which is fully transparent black.
     */
    public FontTheme() {
    }

    public FontTheme(String id, String name, String textColor, int bgRes, String bgColor) {
        this.id = id;
        this.name = name;
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse; "#rrggbb"
        // gets full alpha, so "#333333" becomes 0xFF333333.
        this.textColor = Color.parseColor(textColor);
        this.bgRes = bgRes;
        this.bgColor = Color.parseColor(bgColor);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBgRes() {
        return bgRes;
    }

    public int getBgColor() {
        return bgColor;
    }

    public String getBgLocalPath() {
        return bgLocalPath;
    }

    public void setBgLocalPath(String bgLocalPath) {
        this.bgLocalPath = bgLocalPath;
    }
}
