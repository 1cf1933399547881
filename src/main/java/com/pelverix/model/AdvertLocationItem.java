/*
 * Holds one advert as plain data: the tap target (clickUrl), a cover URL or a built-in image in
 * its place, the display size, a title, an order number and the showPer weight. It is
 * Serializable, so it can go into a bundle or a stream. It reports ItemDataType.ADVERT so a mixed
 * list can give it the advert row type.
 */
package com.pelverix.model;

import com.pelverix.adapter.ItemData;
import com.pelverix.adapter.ItemDataType;

import java.io.Serializable;

/**
 * One advert: its image, the action a tap runs ("bookid:", "series:", "partnerid:", http(s) URL,
 * ...), and its weight (showPer) among the adverts of its place.
 */
public class AdvertLocationItem implements ItemData, Serializable {

    private static final long serialVersionUID = 1L;

    private String clickUrl;
    private String coverUrl;
    private int showPer;
    private int orderNum;
    private String title;
    private int width;
    private int height;
    /** A built-in image shown instead of the cover; 0 for none. */
    private int imgResId;

    /**
     * Leaves every field null or 0, including imgResId, which means no built-in image.
     */
    public AdvertLocationItem() {
    }

    /**
     * imgResId is not a parameter and stays 0; call setImgResId afterwards when a built-in image
     * should replace the cover.
     */
    public AdvertLocationItem(String clickUrl, String coverUrl, int showPer, int orderNum, String title, int width, int height) {
        this.clickUrl = clickUrl;
        this.coverUrl = coverUrl;
        this.showPer = showPer;
        this.orderNum = orderNum;
        this.title = title;
        this.width = width;
        this.height = height;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getShowPer() {
        return showPer;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getImgResId() {
        return imgResId;
    }

    public void setImgResId(int imgResId) {
        this.imgResId = imgResId;
    }

    @Override
    public ItemDataType getItemDataType() {
        // This is a constant, so every advert maps to the same row type whatever its fields hold.
        return ItemDataType.ADVERT;
    }
}
