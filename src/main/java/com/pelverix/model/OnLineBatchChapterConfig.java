package com.pelverix.model;

import java.io.Serializable;

/**
 * A batch-buy option for an online book: its id (the number of chapters, 0 for the rest of the
 * book), its name and its price in percent.
 */
public class OnLineBatchChapterConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private int ID;
    private String Name;
    private int Coin;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getCoin() {
        return Coin;
    }

    public void setCoin(int coin) {
        Coin = coin;
    }
}
