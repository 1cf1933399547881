package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookGroupDao;
import com.pelverix.model.BookGroup;

import java.util.List;

/**
 * 新建或更新群组<br>
 */
public class GroupCreateOrUpdateTask extends BaseRoboAsyncTask{
    public static final int MODE_CREATE=1;
    public static final int MODE_UPDATE=2;

    @Override
    public Object doWork() throws Exception {
      return saveGroup();
    }

    @Inject BookGroupDao groupDao;

    int mode=MODE_CREATE;

    BookGroup group;

    public GroupCreateOrUpdateTask(Context context, BookGroup group, int mode) {
        super(context);
        this.mode=mode;
        this.group=group;
    }

    /**
     * The name must be unused only in MODE_CREATE. Any other mode saves without that check. A
     * failed save is logged and thrown on, so the caller is not told of a saved group.
     */
    public BookGroup saveGroup() throws Exception{
        List<BookGroup> list=groupDao.getGroupsByName(group.getGroupName());
        if(mode==MODE_CREATE){
            if(list!=null&&list.size()>0){
                throw new RuntimeException("不能创建相同的目录");
            }
        }
        try {
            groupDao.saveGroup(group);
        }catch (Exception e){e.printStackTrace();throw e;}
        return group;
    }

    public int getMode(){
        return mode;
    }
}
