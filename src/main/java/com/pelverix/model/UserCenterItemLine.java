package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;

/**
 * A plain settings row: an id (the value it stands for), its text, the list it belongs to, and
 * whether an arrow shows at its end.
 */
public class UserCenterItemLine implements AdapterEntity, Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String text;
    private int type;
    private boolean showArraw;

    public UserCenterItemLine(int id, String text, int type, boolean showArraw) {
        this.id = id;
        this.text = text;
        this.type = type;
        this.showArraw = showArraw;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public boolean isShowArraw() {
        return showArraw;
    }
}
