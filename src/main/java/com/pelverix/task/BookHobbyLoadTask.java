/*
 * Loads the reader's book preference tags. It prefers a local JSON cache written within the last
 * day, then the server, then the stale cache, and finally three built-in defaults. A fresh server
 * list overwrites the cache file.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookService;
import com.pelverix.model.BookHobby;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 读者的书籍偏好
 *
 */
public class BookHobbyLoadTask extends BaseRoboAsyncTask<List<BookHobby>> {


    @Inject
    BookService bookService;


    public BookHobbyLoadTask(Context context) {
        super(context);
    }

    @Override
    public List<BookHobby> doWork() throws Exception {

        return loadBookHobbies();
    }

    @Override
    protected boolean shouldHandleError() {
        return false;
    }

    public List<BookHobby> loadBookHobbies() throws Exception
    {
        String localHobbiesStorePath= PathUtil.getBobbyTagsPath();
        List<BookHobby> hobbyList=null;
        File localHobbiesFile=new File(localHobbiesStorePath);
        Type listType=new TypeToken<List<BookHobby>>(){}.getType();
        // The cache is returned only if the file is non-empty, parses to a non-empty list and was
        // modified within the last 24 hours. A file written 25 hours ago falls through to the
        // server, but its parsed list is kept as a fallback.
        if(localHobbiesFile.exists()&&localHobbiesFile.length()>0)
        {
            try
            {
                String localHobbiesJSON=FileUtil.getTextByFilePath(localHobbiesStorePath);
                if(localHobbiesJSON!=null&&localHobbiesJSON.length()>0){
                    hobbyList=GsonUtil.getGson().fromJson(localHobbiesJSON,listType);
                }
                long modifyLong=localHobbiesFile.lastModified();
                long now=System.currentTimeMillis();

                if(hobbyList!=null)
                {
                    final long ONE_DAY_MS=1000*60*60*24L;
                    if(hobbyList.size()>0&&(now-modifyLong)<=ONE_DAY_MS){
                        return hobbyList;
                    }
                }
            }
            catch (Exception e1)
            {
                // A file that cannot be read or parsed is deleted, so the next load does not try
                // it again.
                IOUtil.deleteFile(localHobbiesFile);
            }
        }

        List<BookHobby> hobbyFromServer=null;
        try
        {
            // A server error is swallowed and treated as an empty result.
            hobbyFromServer = bookService.getHomeTags();
        } catch (Exception e) {}

        // With no server data, the stale cache is returned if it has entries, and otherwise the
        // defaults are.
        if(hobbyFromServer==null||hobbyFromServer.size()==0){
            //返回本地对象
            if(hobbyList==null||hobbyList.size()<=0){
                hobbyList=createDefaultHobbies();
            }
            return hobbyList;
        }

        try
        {
            String serverModeStr=GsonUtil.getGson().toJson(hobbyFromServer);
            // A write failure is only printed, and the server list is still returned.
            FileUtil.saveTextToFilePath(localHobbiesStorePath,serverModeStr);
        }
        catch (Exception e){ e.printStackTrace();}

        return hobbyFromServer;
    }

    private List<BookHobby> createDefaultHobbies(){
        List<BookHobby>  hobbyList=new ArrayList<BookHobby>();
        int[] ids=new int[]{1,2,3,22};
        final String[] names=new String[]{"男生偏好","女生偏好","随便看看","出版偏好"};
        // lim is 3, so only the first three IDs and names are used (1, 2, 3), with orderNum 0 to
        // 2.
        int lim=3;
        for(int i=0;i<lim;i++){
            BookHobby bookHobby=new BookHobby();
            bookHobby.setID(ids[i]);
            bookHobby.setName(names[i]);
            bookHobby.setOrderNum(i);
            hobbyList.add(bookHobby);
        }
        return hobbyList;
    }
}
