package com.pelverix.adapter;

/**
 * What an ItemData row shows.
 */
public enum ItemDataType {
    BOOK, ADVERT, SPECIAL
}
