/*
 * Loads every read record for the application's current user. It also fills a static map keyed by
 * document id, which getRecord reads later without a database query.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.ReadRecordDao;

import java.util.HashMap;
import java.util.List;

public class ReadRecordAllListLoadTask extends BaseRoboAsyncTask {

    /**
     * Shared by all instances. This class only adds or replaces entries, so records from earlier
     * loads stay until the same docId is loaded again.
     */
    private static HashMap<String,ReadRecord> recordCache=new HashMap<String,ReadRecord>();

	@Inject
	ReadRecordDao readRecordDao;

	@Override
	public Object doWork() throws Exception {
		return loadRecords();
	}

	public ReadRecordAllListLoadTask(Context context) {
		super(context);
	}

	public List<ReadRecord> loadRecords() throws Exception {
        String currentUserId= SupperApplication.getCurrentUserId();
        List<ReadRecord> readRecordList=  readRecordDao.listAll(currentUserId);
        // A null or empty list leaves the cache unchanged; when docIds repeat, the later record
        // wins.
        if(readRecordList!=null&&readRecordList.size()>0){
            for(ReadRecord r:readRecordList){
                recordCache.put(r.getDocId(),r);
            }
        }
        return readRecordList;
	}

    public static HashMap<String,ReadRecord> getRecordCache(){
        return recordCache;
    }

    public static ReadRecord getRecord(String docID){
        return recordCache.get(docID);
    }
}
