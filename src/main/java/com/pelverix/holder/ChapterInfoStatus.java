package com.pelverix.holder;

/**
 * Row state of the table of contents: isCurrent() is true for the chapter being read.
 */
public class ChapterInfoStatus {

    private final boolean current;

    public ChapterInfoStatus(boolean current) {
        this.current = current;
    }

    public boolean isCurrent() {
        return current;
    }
}
