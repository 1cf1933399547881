/*
 * A shelf group stored through ORMLite in table "_book_group". groupId is the generated primary
 * key, and allowGeneratedIdInsert lets a row be inserted with a groupId already set instead of a
 * generated one. The name-only constructor leaves groupId at 0 until an insert assigns one.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A shelf group. The id is generated on insert; groupId 0 is the root, which is never stored.
 */
@DatabaseTable(tableName = "_book_group")
public class BookGroup implements AdapterEntity, Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "groupId", generatedId = true, allowGeneratedIdInsert = true)
    private int groupId;

    @DatabaseField(columnName = "groupName")
    private String groupName;

    public BookGroup() {
    }

    public BookGroup(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }
}
