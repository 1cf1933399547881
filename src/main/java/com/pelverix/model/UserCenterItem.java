/*
 * Holds one row of a user-center list for an adapter: a row kind from Item_Type, left and right
 * icon resource IDs, a label, an ID, an extra type, an optional ActivityModel and a string map for
 * extra values. Static factories build the ready-made rows: a blank separator, a separator tagged
 * for the log-out row, and the log-out row itself. The game channel is kept as text in the map and
 * parsed back when read.
 */
package com.pelverix.model;

import android.text.TextUtils;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;
import java.util.HashMap;

public class UserCenterItem implements AdapterEntity, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Row kinds an adapter can branch on; an item made with the no-argument constructor is none
     * until a setter picks another.
     */
    public enum Item_Type {
        normal,
        exit_login,
        empty_line,
        none;
    }

    /**
     * 类型
     */
    private Item_Type itemType = Item_Type.none;

    private int itemId;

    /**
     * 左侧图标资源ID
     */
    private int leftImgId = 0;

    /**
     * 右侧图标资源ID
     */
    private int rightImgId = 0;

    /**
     * 文字
     */
    private String text = null;

    /**
     * Stays -1 unless set; getEmptyLineItemForExitLogin stores the ordinal of exit_login here,
     * which is 1 by declaration order, so reordering Item_Type changes the stored value.
     */
    private int extraType = -1;

    /**
     * 活动
     */
    private ActivityModel activityModel = null;

    /**
     * Extra values kept as strings; only the game_channel key is used in this class.
     */
    private final HashMap<String, String> mBundle = new HashMap<>();

    public UserCenterItem() {

    }

    public UserCenterItem(Item_Type itemType, int leftImgId, int rightImgId, String text, int itemId) {
        super();
        this.itemType = itemType;
        this.leftImgId = leftImgId;
        this.rightImgId = rightImgId;
        this.text = text;
        this.itemId = itemId;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public Item_Type getItemType() {
        return itemType;
    }

    public void setItemType(Item_Type itemType) {
        this.itemType = itemType;
    }

    public int getLeftImgId() {
        return leftImgId;
    }

    public void setLeftImgId(int leftImgId) {
        this.leftImgId = leftImgId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getRightImgId() {
        return rightImgId;
    }

    public void setRightImgId(int rightImgId) {
        this.rightImgId = rightImgId;
    }

    public int getExtraType() {
        return extraType;
    }

    public void setExtraType(int extraType) {
        this.extraType = extraType;
    }

    public ActivityModel getAm() {
        return activityModel;
    }

    public void setAm(ActivityModel am) {
        this.activityModel = am;
    }

    public static UserCenterItem getEmptyLineItem() {
        UserCenterItem userCenterItem = new UserCenterItem();
        userCenterItem.setItemType(Item_Type.empty_line);
        return userCenterItem;
    }

    /**
     * Same as getEmptyLineItem, but extraType is set to exit_login's ordinal so this separator can
     * be told apart from plain ones.
     */
    public static UserCenterItem getEmptyLineItemForExitLogin() {
        UserCenterItem userCenterItem = getEmptyLineItem();
        userCenterItem.setExtraType(Item_Type.exit_login.ordinal());
        return userCenterItem;
    }

    public static UserCenterItem getExitLoginItem() {
        UserCenterItem userCenterItem = new UserCenterItem();
        userCenterItem.setItemType(Item_Type.exit_login);
        userCenterItem.setText("退出登录");
        return userCenterItem;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public void setGameChannel(int gameChanel) {
        // Stored as decimal text, e.g. 7 becomes "7".
        mBundle.put("game_channel",gameChanel+"");
    }

    /**
     * Parses the stored text back to an int; no value, or text that does not parse, gives 0, and a
     * parse failure is printed, not thrown.
     */
    public int getGameChannel(){
        String gameChanel=mBundle.get("game_channel");
        try {
            if(!TextUtils.isEmpty(gameChanel)){
                return Integer.valueOf(gameChanel);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }
}
