/*
 * One row per user in "_progress_sync_date", keyed by userId, holding the last sync time as a
 * string. userId has only a setter, so it must be set before the row is saved; it is never read
 * back here.
 */
package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * When a user's progress was last synced with the server ("yyyy-MM-dd HH:mm:ss").
 */
@DatabaseTable(tableName = "_progress_sync_date")
public class ProgressSyncDate {

    @DatabaseField(columnName = "userId", id = true)
    private String userId;

    @DatabaseField(columnName = "lastUpdateDate")
    private String lastUpdateDate;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(String lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }
}
