package com.pelverix.holder;

/**
 * Row state of a book list: edit mode shows the checkbox, checked marks the book as selected.
 * setEditable() sets edit mode.
 */
public class BookListStatus {

    private boolean editMode;

    private boolean checked;

    public BookListStatus(boolean editMode, boolean checked) {
        this.editMode = editMode;
        this.checked = checked;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditable(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
