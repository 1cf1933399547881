/*
 * Returns popular search keywords. It uses a serialized local list if that list is non-empty and
 * less than a week old, and otherwise asks the book service, caching a non-empty server list to
 * the same file.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.IOUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookService;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * <p>
 * 热门关键字加载任务
 */
@SuppressWarnings("unchecked")
public class BookHotKeysLoadTask extends BaseRoboAsyncTask<ArrayList<String>> {

    @Inject
    BookService bookService;


    public BookHotKeysLoadTask(Context context)
    {
        super(context);
    }

    @Override
    public ArrayList<String> doWork() throws Exception {
        return loadHotKeys();
    }

    public ArrayList<String> loadHotKeys() throws Exception
    {
        String localHotKeyStorePath=PathUtil.getHotkeysPath();
        File localHotKeyFile=new File(localHotKeyStorePath);
        ArrayList<String> hotKeys=null;
        if(localHotKeyFile.exists())
        {
            try
            {
                // A read failure is only printed, and hotKeys stays null. Unlike the hobby cache,
                // the file is not deleted.
                hotKeys= (ArrayList<String>) IOUtil.unSerialize(new FileInputStream(localHotKeyFile));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            long now=System.currentTimeMillis();
            if(hotKeys!=null)
            {
                long ONE_WEEK_MS=1000*60*60*24*7L;
                // The age check is strict, so a file exactly one week old is refreshed.
                if(hotKeys.size()>0&&(now-localHotKeyFile.lastModified())<ONE_WEEK_MS){
                    return hotKeys;
                }
            }
        }

        ArrayList<String> hotKeyFromServer=null;
        Exception t=null;
        try
        {
            hotKeyFromServer = bookService.getHotKeys();
        } catch (Exception e) { t=e;}

        // With no server data, the stale list is returned if there is one. Otherwise the server's
        // exception is rethrown, or a generic one if the server returned an empty list without
        // error.
        if(hotKeyFromServer==null||hotKeyFromServer.size()==0)
        {
            if(hotKeys==null||hotKeys.size()<=0){
                throw t==null? new Exception("获取热门关键词失败"):t;
            }
            return hotKeys;
        }
        try
        {
            // A save failure is ignored, so the next load asks the server again.
            if(hotKeyFromServer!=null)
                IOUtil.serialize(hotKeyFromServer,localHotKeyStorePath);
        }catch (Exception e)
        {
            e.printStackTrace();
            //啊偶，侯存本地失败了....
        }
        return hotKeyFromServer;
    }
}
