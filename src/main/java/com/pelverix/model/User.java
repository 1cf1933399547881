/*
 * A serializable user row that ORMLite maps to table "_user", keyed by userID. Its platform and
 * lgaxy values live in the generic columns extra1 and extra2, not in columns named after the
 * fields. Only the gold count, platform and lgaxy have setters; the other fields are filled by
 * ORMLite or by deserialization.
 */
package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The logged-in user as ValidateUser returns it. userID is the primary key; the password
 * (lgaxy) and the login platform are kept in the extra columns that version 430 added.
 */
@DatabaseTable(tableName = "_user")
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "userID", id = true)
    private String userID;

    @DatabaseField(columnName = "nickName")
    private String nickName;

    @DatabaseField(columnName = "userIconURL")
    private String userIconURL;

    @DatabaseField(columnName = "AndroidGoldNum")
    private float AndroidGoldNum;

    /**
     * The field name differs from its column, so a raw query or a where clause on this value must
     * name extra1.
     */
    @DatabaseField(columnName = "extra1")
    private String platform;

    /**
     * Stored under extra2, so queries must use that column name.
     */
    @DatabaseField(columnName = "extra2")
    private String lgaxy;

    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserIconURL() {
        return userIconURL;
    }

    public float getAndroidGoldNum() {
        return AndroidGoldNum;
    }

    public void setAndroidGoldNum(float androidGoldNum) {
        AndroidGoldNum = androidGoldNum;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getLgaxy() {
        return lgaxy;
    }

    public void setLgaxy(String lgaxy) {
        this.lgaxy = lgaxy;
    }
}
