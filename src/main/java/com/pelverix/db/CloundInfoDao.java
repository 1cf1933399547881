/*
 * Reads and writes the one CloundInfo row through an ORMLite Dao that is fetched lazily from the
 * injected DBHelper. getCloudInfo and count only forward to getCloundInfo and getCount.
 */
package com.pelverix.db;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.model.CloundInfo;
import com.j256.ormlite.dao.Dao;

@Singleton
public class CloundInfoDao {
    @Inject
    DBHelper dbHelper;

    /**
     * Cached after the first getDao() call.
     */
    Dao<CloundInfo, Integer> dao = null;

    /**
     * The single row (id 1), or null until one has been saved.
     */
    public CloundInfo getCloundInfo() throws Exception {
        return getDao().queryForId(1);
    }

    public CloundInfo getCloudInfo() throws Exception {
        return getCloundInfo();
    }

    public CloundInfo saveCloundInfo(CloundInfo info) throws Exception {
        // Inserts or updates by id; getCloundInfo only finds the row if its id is 1.
        getDao().createOrUpdate(info);
        return info;
    }

    public long getCount() throws Exception {
        return getDao().countOf();
    }

    public long count() throws Exception {
        return getCount();
    }

    private Dao<CloundInfo, Integer> getDao() throws Exception {
        if (dao == null) {
            dao = dbHelper.getDao(CloundInfo.class);
        }
        return dao;
    }
}
