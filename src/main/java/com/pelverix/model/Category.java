package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.pelverix.http.HttpService;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A store category, parsed from GetAllCategories ("id:::name:::cover") and cached in the table
 * with the time it was saved.
 */
@DatabaseTable(tableName = "_category")
public class Category implements AdapterEntity, Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "_id", id = true)
    private int id;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "cover")
    private String cover;

    @DatabaseField(columnName = "createTime")
    private long createTime;

    /** A built-in image; 0 when the cover comes from the server. */
    private int imgResId;

    public Category() {
    }

    public Category(int id, String name, String cover) {
        this.id = id;
        this.name = name;
        this.cover = cover;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getImgResId() {
        return imgResId;
    }

    /** The cover's URL on one of the download hosts. */
    public String getGenericImageUrl() {
        return cover == null ? null : HttpService.resolveRandomHostUrl(cover);
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
