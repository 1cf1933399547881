package com.pelverix.model;

import java.util.List;

/**
 * The answer to purchaseChapter: the coins charged and the bought chapters' texts.
 */
public class OnLineBuyResult {

    private int buyCoin;
    private List<OnLineChapterContent> contentlist;

    public int getBuyCoin() {
        return buyCoin;
    }

    public List<OnLineChapterContent> getContentlist() {
        return contentlist;
    }
}
