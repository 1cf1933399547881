/*
 * Keeps configuration as a ConfigInfo row that is read by id 1, written by create-or-update and
 * counted, all through a DAO fetched lazily from the injected DBHelper.
 */
package com.pelverix.db;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.model.ConfigInfo;
import com.j256.ormlite.dao.Dao;

@Singleton
public class ConfigInfoDao {
    @Inject
    DBHelper dbHelper;

    Dao<ConfigInfo, Integer> dao = null;

    public ConfigInfo getConfigInfo() throws Exception {
        // Reads only the row whose id is 1, and ORMLite's queryForId yields null when no such row
        // exists.
        return getDao().queryForId(1);
    }

    public ConfigInfo saveConfigInfo(ConfigInfo config) throws Exception {
        // Inserts or updates according to the id already set on config, then returns the same
        // object.
        getDao().createOrUpdate(config);
        return config;
    }

    public long countConfigInfo() throws Exception {
        return getDao().countOf();
    }

    private Dao<ConfigInfo, Integer> getDao() throws Exception {
        if (dao == null) {
            dao = dbHelper.getDao(ConfigInfo.class);
        }
        return dao;
    }

}
