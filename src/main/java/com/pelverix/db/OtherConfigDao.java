/*
 * Loads and stores the one OtherConfig row through an ORMLite Dao that is fetched lazily from the
 * injected DBHelper. getOtherConfig and saveOtherConfig forward to getConfig and saveOrUpdate.
 */
package com.pelverix.db;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.model.OtherConfig;
import com.j256.ormlite.dao.Dao;

@Singleton
public class OtherConfigDao {
    @Inject
    DBHelper dbHelper;

    Dao<OtherConfig, Integer> dao = null;

    /**
     * The single row (id 1); a new config with default values until one has been saved.
     */
    public OtherConfig getConfig() throws Exception {
        OtherConfig config = getDao().queryForId(1);
        // The default instance is not written; it is stored only once it is passed to
        // saveOrUpdate.
        return config == null ? OtherConfig.getNewInstace() : config;
    }

    public OtherConfig getOtherConfig() throws Exception {
        return getConfig();
    }

    public void saveOrUpdate(OtherConfig config) throws Exception {
        // Inserts or updates by id; getConfig reads only id 1.
        getDao().createOrUpdate(config);
    }

    public void saveOtherConfig(OtherConfig config) throws Exception {
        saveOrUpdate(config);
    }

    /**
     * Fetches the Dao on first use and caches it in the field.
     */
    private Dao<OtherConfig, Integer> getDao() throws Exception {
        if (dao == null) {
            dao = dbHelper.getDao(OtherConfig.class);
        }
        return dao;
    }
}
