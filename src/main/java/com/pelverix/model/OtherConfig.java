package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Single-row table (id 1) of app settings: the shelf sort type and the version code the app last
 * ran with.
 */
@DatabaseTable(tableName = "_other_config")
public class OtherConfig {

    @DatabaseField(columnName = "_id", id = true)
    private int id = 1;

    @DatabaseField(columnName = "sortType")
    private int sortType;

    @DatabaseField(columnName = "versionCode")
    private int versionCode;

    public static OtherConfig getNewInstace() {
        return new OtherConfig();
    }

    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
