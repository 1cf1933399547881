package com.pelverix.holder;

/**
 * Row state of a book list: edit mode shows the checkbox, checked marks the book as selected.
 * a()/setEditable() and b()/isSelected() are other names for the same two values.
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

    public boolean a() {
        return editMode;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isSelected() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean b() {
        return checked;
    }

    public void b(boolean checked) {
        this.checked = checked;
    }
}
