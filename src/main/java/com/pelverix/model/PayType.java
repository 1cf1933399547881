package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.pelverix.pay.PAY_TYPE;

/**
 * A payment channel in the pay type list. No icon is given (0), so the row shows only the text.
 */
public class PayType implements AdapterEntity {

    private PAY_TYPE type;
    private String text;
    private int icon;

    public PayType(PAY_TYPE type, String text) {
        this.type = type;
        this.text = text;
    }

    public PAY_TYPE getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public int getIcon() {
        return icon;
    }
}
