/*
 * Fetches every book group through the injected BookGroupDao on a background task; doWork returns
 * the list as the DAO gives it, with no filtering or caching, so an empty or null result reaches
 * the caller unchanged.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookGroupDao;
import com.pelverix.model.BookGroup;

import java.util.List;

/**
 * 加载群组<br>
 */
public class GroupLoadTask extends BaseRoboAsyncTask {
    @Override
    public Object doWork() throws Exception {
        return loadGroups();
    }

    public GroupLoadTask(Context context) {
        super(context);
    }

    @Inject
    BookGroupDao groupDao;

    public List<BookGroup> loadGroups() throws Exception{
        return groupDao.getAllGroups();
    }
}
