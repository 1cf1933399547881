/*
 * Stores a single ReaderStyle row through an ORMLite Dao that is fetched lazily from the injected
 * DBHelper. A save first empties the table and then inserts, and a read returns the first row
 * found. saveStyle only forwards to saveReaderStyle.
 */
package com.pelverix.db;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.core.ReaderStyle;
import com.j256.ormlite.dao.Dao;

import java.util.List;

/**
 * Keeps one reader style: saving replaces the stored row.
 */
@Singleton
public class ReaderStyleDao {
    @Inject
    DBHelper dbHelper;

    Dao<ReaderStyle, ?> dao = null;

    /**
     * The saved style, or null until one has been saved.
     */
    public ReaderStyle getReaderStyle() throws Exception {
        List<ReaderStyle> list = getDao().queryForAll();
        // If the table held more than one row, only the first is returned.
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public void saveReaderStyle(ReaderStyle style) throws Exception {
        // A null style is ignored and the stored row is kept.
        if (style == null) {
            return;
        }
        // Deleting every row before the insert leaves the new style as the only row.
        getDao().deleteBuilder().delete();
        getDao().create(style);
    }

    public void saveStyle(ReaderStyle style) throws Exception {
        saveReaderStyle(style);
    }

    private Dao<ReaderStyle, ?> getDao() throws Exception {
        if (dao == null) {
            dao = dbHelper.getDao(ReaderStyle.class);
        }
        return dao;
    }
}
