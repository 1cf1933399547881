package com.pelverix.holder;

/**
 * Row state of the category list: isChecked() tells whether the row's checkbox is shown checked.
 */
public class CategoryStatus {

    private boolean checked = false;

    public boolean isChecked() {
        return checked;
    }
}
