/*
 * Holds a passage or line in the inherited text field and reports TYPE_TEXT from getType().
 */
package com.pelverix.core.old;

/**
 * 文字显示单元:一段或一行文字。
 */
public class TxtShowable extends YLShowable {

    public TxtShowable(String text) {
        this.text = text;
    }

    @Override
    public int getType() {
        return TYPE_TEXT;
    }
}
