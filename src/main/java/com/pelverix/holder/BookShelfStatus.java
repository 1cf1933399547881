package com.pelverix.holder;

/**
 * Tile state of the bookshelf grid: edit mode shows the checkbox, checked marks the tile as
 * selected. a() and b() are other names for the same two values.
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

    public boolean a() {
        return editMode;
    }

    public void a(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean b() {
        return checked;
    }

    public void b(boolean checked) {
        this.checked = checked;
    }
}
