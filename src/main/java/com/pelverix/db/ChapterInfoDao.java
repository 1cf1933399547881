/*
 * Empties the _book_chapter table through an ORMLite DAO for ChapterInfo, which is fetched from
 * the injected DBHelper on first use and then kept in a field.
 */
package com.pelverix.db;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.core.ChapterInfo;
import com.j256.ormlite.dao.Dao;

@Singleton
public class ChapterInfoDao {
    @Inject
    DBHelper dbHelper;

    Dao<ChapterInfo, String> dao = null;

    /**
     * Returns the count that executeRawNoArgs reports for the raw delete, or 0 when the DAO lookup
     * or the statement throws, because the exception is only printed.
     */
    public int deleteAll(){
        int  r=0;
        try {
            r=getDao().executeRawNoArgs("delete from _book_chapter");
        }catch (Exception e){
            e.printStackTrace();
        }
        return  r;
    }

    private Dao<ChapterInfo, String> getDao() throws Exception {
        if (dao == null) {
            dao = dbHelper.getDao(ChapterInfo.class);
        }
        return dao;
    }
}
