/*
 * Holds an image path in the inherited text field and reports TYPE_IMAGE from getType().
 */
package com.pelverix.core.old;

/**
 * 图片显示单元,文字为图片路径。
 */
public class ImgShowable extends YLShowable {

    public ImgShowable(String path) {
        this.text = path;
    }

    @Override
    public int getType() {
        return TYPE_IMAGE;
    }
}
