/*
 * Asks the server which locally known books have updates and returns the answers keyed by book id.
 * doWork reads parameter strings from BookDao, joins them into one request for
 * BookService.getNewsByBookIds, and turns the reply list into a map.
 */
package com.pelverix.task.online;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.http.BookService;
import com.pelverix.model.OnLineBookUpdateMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetUpdateFlagListTask extends BaseRoboAsyncTask {

    @Inject
    BookService bookService;
    @Inject
    BookDao bookDao;

    /**
     * 获取书本的更新状态
     */
    public GetUpdateFlagListTask(Context context) {
        super(context);
    }

    @Override
    protected Object doWork() throws Exception {
        return getUpdateFlagMap();
    }

    protected Map<String,OnLineBookUpdateMode> getUpdateFlagMap() throws Exception {
        List<String> list= bookDao.getUpdateFlagParams();
        // When BookDao gives no parameters, the map stays null and no request is made; callers
        // must handle null as well as an empty map.
        Map<String,OnLineBookUpdateMode> map=null;
        if(list!=null&&list.size()!=0){
            StringBuffer sb=new StringBuffer();
            // Items are joined with ":::" and no trailing separator, for example ["a","b","c"]
            // becomes "a:::b:::c".
            for(int i=0;i<list.size();i++){
                String item=list.get(i);
                sb.append(item);
                if(i<list.size()-1)sb.append(":::");
            }
            List<OnLineBookUpdateMode> updateModeList=null;
            try {
                // Service failures propagate unchanged to the task's caller.
                updateModeList= bookService.getNewsByBookIds(sb.toString());
            }catch (Exception e){
                throw e;
            }
            map=new HashMap<String, OnLineBookUpdateMode>();
            if(updateModeList!=null&&updateModeList.size()>0){
                for(OnLineBookUpdateMode item:updateModeList){
                    // If the reply lists a book id twice, the later entry replaces the earlier
                    // one.
                    map.put(item.getBookID(),item);
                }
            }
        }
        return map;
    }

}
