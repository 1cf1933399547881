package com.pelverix.model;

import java.io.Serializable;

/**
 * The text of one online chapter. selfUsedCoin and selfUserId record what this client paid for it
 * and for whom.
 */
public class OnLineChapterContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ID;
    private String Content;
    private int selfUsedCoin;
    private String selfUserId;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public int getSelfUsedCoin() {
        return selfUsedCoin;
    }

    public void setSelfUsedCoin(int selfUsedCoin) {
        this.selfUsedCoin = selfUsedCoin;
    }

    public String getSelfUserId() {
        return selfUserId;
    }

    public void setSelfUserId(String selfUserId) {
        this.selfUserId = selfUserId;
    }
}
