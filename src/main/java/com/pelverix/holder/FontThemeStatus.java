package com.pelverix.holder;

/**
 * Row state of the colour theme strip: checked marks the theme in use.
 */
public class FontThemeStatus {

    private boolean checked;

    public FontThemeStatus(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
