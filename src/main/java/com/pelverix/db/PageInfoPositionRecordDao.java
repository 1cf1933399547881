/*
 * Stores page position records keyed by a string rid. It finds them by bookId, deletes them by
 * rid, and saves with create-or-update after giving a new record a random UUID. Delete and save
 * print errors and report false, while the find passes errors to the caller.
 */
package com.pelverix.db;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.model.PageInfoPositionRecord;
import com.j256.ormlite.dao.Dao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@Singleton
public class PageInfoPositionRecordDao {
    @Inject
    DBHelper dbHelper;

    Dao<PageInfoPositionRecord, String> dao = null;

    public List<PageInfoPositionRecord> findByBookId(String bookId) throws Exception {
        // Matches rows whose bookId column equals bookId exactly, and an unmatched id gives an
        // empty list.
        Map<String, Object> findValue = new HashMap<>();
        findValue.put("bookId", bookId);
        return getDao().queryForFieldValues(findValue);
    }

    /**
     * True only when at least one row was removed; a missing rid or any error gives false.
     */
    public boolean deleteRecord(String rid) {
        int effect = 0;
        try {
            effect = getDao().deleteById(rid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return effect > 0;
    }

    public boolean saveRecord(PageInfoPositionRecord record) {
        boolean flag = false;
        try {
            if (null != record) {
                // A null rid marks a new record, so it gets a random UUID string as its id and
                // createOrUpdate inserts it.
                if (null == record.getRid()) {
                    String rid = UUID.randomUUID().toString();
                    record.setRid(rid);
                }
                Dao.CreateOrUpdateStatus status = getDao().createOrUpdate(record);
                // True when the row was inserted or updated; a null record leaves the result false
                // without touching the database.
                flag = (null != status) && (status.isCreated() || status.isUpdated());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    private Dao<PageInfoPositionRecord, String> getDao() throws Exception {
        if (dao == null) {
            dao = dbHelper.getDao(PageInfoPositionRecord.class);
        }
        return dao;
    }


}
