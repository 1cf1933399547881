/*
 * Keeps, per user id, the date string of the last progress sync. The value 1970-01-01 00:00:00 is
 * what getByUserId returns for an unknown user and what resetLastUpdateDate writes. The DAO is
 * fetched lazily from the injected DBHelper.
 */
package com.pelverix.db;

import com.google.inject.Inject;
import com.pelverix.model.ProgressSyncDate;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

public class ProgressSyncDateDao {
    @Inject
    DBHelper dbHelper;

    Dao<ProgressSyncDate, String> dao = null;

    /**
     * Never returns null: a missing row or a failed lookup yields a new, unsaved object for userId
     * with the 1970 date, so a caller can use the date without a check.
     */
    public ProgressSyncDate getByUserId(String userId) throws Exception {
        ProgressSyncDate date=null;
        try {
            date = getDao().queryForId(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (date == null) {
            date = new ProgressSyncDate();
            date.setUserId(userId);
            date.setLastUpdateDate("1970-01-01 00:00:00");
        }
        return date;
    }

    public void resetLastUpdateDate() throws Exception {
        // The update has no where clause, so every user's row is set back to the 1970 date.
        UpdateBuilder<ProgressSyncDate, String> updateBuilder = getDao().updateBuilder();
        updateBuilder.updateColumnValue("lastUpdateDate", "1970-01-01 00:00:00");
        updateBuilder.update();
    }


    public void saveProgressSyncDate(ProgressSyncDate progressSyncDate) throws Exception {
        // A null argument is ignored; otherwise the row keyed by the object's id is inserted or
        // replaced.
        if (progressSyncDate == null) {
            return;
        }
        getDao().createOrUpdate(progressSyncDate);
    }

    private Dao<ProgressSyncDate, String> getDao() throws Exception {
        if (dao == null) {
            dao = dbHelper.getDao(ProgressSyncDate.class);
        }
        return dao;
    }
}
