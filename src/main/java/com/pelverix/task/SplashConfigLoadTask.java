/*
 * Loads the splash configuration, starts downloads of its images and records which image to show
 * now. A local JSON cache younger than 24 hours is used if it parses; otherwise the config comes
 * from BookService and is written back to that cache. Every image URL of each item is then handed
 * to an ImageLoadTask. For the first item whose start–end window contains the current time, the
 * local store path of one randomly chosen URL is written to the show-config file. The task returns
 * nothing: its results are the cache file, the downloads and the show-config file.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookService;
import com.pelverix.model.ImagesItem;
import com.pelverix.model.SplashConfig;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class SplashConfigLoadTask extends BaseRoboAsyncTask<Void>
{

    public SplashConfigLoadTask(Context context)
    {
        super(context);
    }

    /**
     * Injected by the framework; loadSplashConfig uses it only when the cache file is missing,
     * older than a day, or parses to null.
     */
    @Inject
    BookService bookService;

    @Override
    public Void doWork() throws Exception
    {
        return loadSplashConfig();
    }

    public Void loadSplashConfig()throws Exception
    {
        String config_cache_path=PathUtil.getConfigDataPath();
        File file=new File(config_cache_path);
        long currentTime=System.currentTimeMillis();
        SplashConfig splashConfig=null;
        // 24 * 3600 * 1000 is 86,400,000 ms, which fits in an int. A cache modified 25 hours ago
        // fails this test, so the service is asked again.
        if(IOUtil.fileExist(config_cache_path) && currentTime-file.lastModified()<=24 * 3600 * 1000)
        {
            String cacheValue=IOUtil.getFileForText(config_cache_path);
            splashConfig=GsonUtil.getGson().fromJson(cacheValue,SplashConfig.class);
        }
        if(splashConfig==null)
        {
            splashConfig=bookService.getSplashConfig();
            if(splashConfig!=null)
            {
                String configCacheValue=GsonUtil.getGson().toJson(splashConfig);
                // Only a non-null reply is cached. A failed fetch leaves any old file in place,
                // and that file stays stale, so the next run asks again.
                IOUtil.saveFileForText(config_cache_path,configCacheValue);
            }
        }
        // Missing config, a missing splash block or a missing image list all end the task quietly,
        // with no downloads and no show-config write.
        if(splashConfig==null) return null;
        if(splashConfig.getMySplash()==null) return null;
        ArrayList<ImagesItem> images=splashConfig.getMySplash().getImages();
        if(images==null) return null;
        for(ImagesItem imagesItem:images)
        {
            ArrayList<String> imageurls=imagesItem.getImageurls();
            if(imageurls!=null && imageurls.size()>0)
            {
                for(String imgUrl:imageurls)
                {
                    // Each URL maps to its own store path. The download is started with execute()
                    // and its outcome is not checked here, so the show-config file can name a path
                    // whose download failed.
                    String store_path= PathUtil.getSplashPathForUrl(imgUrl);
                    new ImageLoadTask(getContext(),imgUrl,store_path)
                    {}.execute();
                }
            }
            // Both bounds are parsed with the same pattern. An item outside its window still has
            // its images downloaded; it is just not chosen for display.
            long start_date_long=DateUtil.getMillonsByDateStr(imagesItem.getStartdate(),"yyyy-MM-dd HH:mm:ss");
            long end_date_long=DateUtil.getMillonsByDateStr(imagesItem.getEnddate(),"yyyy-MM-dd HH:mm:ss");
            // 当前时间在展示期内，随机选一张图片作为展示
            if(currentTime>=start_date_long && currentTime<=end_date_long)
            {
                String img_show_config_file= PathUtil.getImgShowConfigPath();
                if(imageurls!=null && imageurls.size()>0)
                    IOUtil.saveFileForText(img_show_config_file,PathUtil.getSplashPathForUrl(imageurls.get(new Random().nextInt(imageurls.size()))));
                // Stops at the first item in its window, so items after it get no downloads on
                // this run.
                break;
            }
        }

        return null;
    }

}
