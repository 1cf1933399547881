package com.pelverix.holder;

/**
 * Row state of the file browser: selected for import, or already imported (set by the holder
 * from the activity's imported book ids).
 */
public class FileBrowserState {

    private boolean selected = false;

    private boolean imported = false;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isImported() {
        return imported;
    }

    public void setImported(boolean imported) {
        this.imported = imported;
    }
}
