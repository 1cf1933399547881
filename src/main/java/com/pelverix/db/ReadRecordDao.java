/*
 * Keeps reading-position records for books. Saving stamps the current time and first removes every
 * record of the same book, so a book written only through saveRecord ends up with one record. All
 * records can be dumped as JSON to the PathUtil read-record file, which DBHelper.onCreate reads
 * back to seed a new database.
 */
package com.pelverix.db;

import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.core.ReadRecord;
import com.pelverix.util.PathUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

@Singleton
public class ReadRecordDao {
    @Inject
    DBHelper dbHelper;

    Dao<ReadRecord, String> dao = null;

    /**
     * Returns the last row of the query result for bookID, or null when nothing matches or the
     * query fails; no order is set, so "last" is whatever order the database returns.
     */
    public ReadRecord getLastRecord(String bookID) throws Exception {
        try {
            QueryBuilder<ReadRecord, String> queryBuilder = getDao().queryBuilder();
            queryBuilder.setWhere(queryBuilder.where().eq("bookID", bookID));

            List<ReadRecord> list = queryBuilder.query();
            if (list != null && list.size() > 0) {
                return list.get(list.size() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public void deleteByBookId(String bookID) throws Exception {
        // Removes every record whose bookID column equals bookID.
        DeleteBuilder<ReadRecord, String> deleteBuilder=getDao().deleteBuilder();
        deleteBuilder.setWhere(deleteBuilder.where().eq("bookID",bookID));
        deleteBuilder.delete();
    }

    public void saveRecord(ReadRecord record) throws Exception {
        // The timestamp is the device clock formatted as yyyy-MM-dd HH:mm:ss.
        record.setUpdateTime(DateUtil.formatDate(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"));
        // Deleting first drops any older record of this book, even one with a different id, before
        // this one is written.
        deleteByBookId(record.getBookID());
        getDao().createOrUpdate(record);
    }

    public List<ReadRecord> listAll(String bookID) throws Exception {
        // Returns the rows of all books.
        return getDao().queryForAll();
    }

    public void backupToFile() {
        try {
            List<ReadRecord> list = getDao().queryForAll();
            // Nothing is written for an empty table, so an earlier backup file stays as it was.
            if (list == null || list.size() == 0) {
                return;
            }
            String json = GsonUtil.getGson().toJson(list);
            IOUtil.saveFileForText(PathUtil.getReadRecordConfPath(), json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Dao<ReadRecord, String> getDao() throws Exception {
        if (dao == null) {
            dao = dbHelper.getDao(ReadRecord.class);
        }
        return dao;
    }
}
