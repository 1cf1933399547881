package com.pelverix.core.old;

import com.pelverix.model.PageInfoPositionRecord;

/**
 * EventListener for triggering when text selection event occurs
 */
public interface OnTextSelectedListener {

    /**
     * Note that user want to put a note on this selected text
     */
    void onTextAnnotated(String text, PageInfoPositionRecord startAndEndPositionRecord);

    /**
     * Text is shared by user
     */
    void onTextShared(String text);

    /**
     * Text is selected and would like to search it by some search engine
     */
    void onTextSelected(String text);

    /**
     * User tap text to select it
     */
    void onTextSelectedAt(String text, PageInfoPositionRecord startAndEndPositionRecord);

    /**
     * User pick text to select it,and will select text start by this position argument
     */
    void onPositionSelected(PageInfoPositionRecord pageInfoPositionRecord);

}
