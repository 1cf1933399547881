package com.pelverix.model;

/**
 * One channel's user-centre settings: the daily recommendation (1 shows it), the game entry
 * (0 hides it, otherwise the game channel), an activity, and the shelf tile.
 */
public class UmengOnLineConfigItem {

    private String channelId;
    private int recommendStatus;
    private int gameStatus;
    private ActivityModel am;
    private TmpShelfItem tmpShelfItem;

    public String getChannelId() {
        return channelId;
    }

    public int getRecommendStatus() {
        return recommendStatus;
    }

    public int getGameStatus() {
        return gameStatus;
    }

    public ActivityModel getAm() {
        return am;
    }

    public TmpShelfItem getTmpShelfItem() {
        return tmpShelfItem;
    }
}
