package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

/**
 * A plain text row, such as a hot search key.
 */
public class StringItem implements AdapterEntity {

    private String str;

    public StringItem(String str) {
        this.str = str;
    }

    public String getStr() {
        return str;
    }
}
