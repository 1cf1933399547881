package com.pelverix.holder;

/**
 * Tile state of the bookshelf grid: edit mode shows the checkbox, checked marks the tile as
 * selected.
 */
public class BookShelfStatus {

    private boolean editMode;

    private boolean checked;

    public BookShelfStatus(boolean editMode, boolean checked) {
        this.editMode = editMode;
        this.checked = checked;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
