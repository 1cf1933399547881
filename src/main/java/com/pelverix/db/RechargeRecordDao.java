/*
 * Reads and saves recharge records by id and by user id, and saves with create-or-update plus a
 * success flag. It works through an ORMLite DAO that is fetched from DBHelper on first use and
 * then kept, and database errors reach the caller.
 */
package com.pelverix.db;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.model.RechargeRecord;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

@Singleton
public class RechargeRecordDao {
    @Inject
    DBHelper dbHelper;

    Dao<RechargeRecord, String> dao = null;

    public RechargeRecord getById(String id) throws Exception {
        // Null when no row has this id.
        return getDao().queryForId(id);
    }

    public List<RechargeRecord> findByUserId(String userId) throws Exception {
        QueryBuilder<RechargeRecord, String> queryBuilder = getDao().queryBuilder();
        // Matches the userId column exactly, and no match gives an empty list.
        queryBuilder.setWhere(queryBuilder.where().eq("userId", userId));
        return queryBuilder.query();
    }

    /**
     * True when createOrUpdate reports an insert or an update; a null record gives false without a
     * database call.
     */
    public boolean saveRecord(RechargeRecord record) throws Exception {
        boolean flag = false;
        if (null != record) {
            Dao.CreateOrUpdateStatus status = getDao().createOrUpdate(record);
            flag = (null != status) && (status.isCreated() || status.isUpdated());
        }
        return flag;
    }


    private Dao<RechargeRecord, String> getDao() throws Exception {
        if (dao == null) {
            dao = dbHelper.getDao(RechargeRecord.class);
        }
        return dao;
    }
}
