package com.pelverix.model;

/**
 * The extra tile on the shelf: its type ("game", "act" or "app"), whether it shows (status not 0)
 * and, for games, which game centre (1 or 2).
 */
public class TmpShelfItem {

    private int status;
    private String type;
    private int gameType;

    public int getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public int getGameType() {
        return gameType;
    }
}
