/*
 * Loads home-page data for one info type, preferring a JSON cache file and falling back to the
 * network. loadHomeInfos parses the cached HomeInfos, fetches from BookService when the cache is
 * missing, unreadable or older than four hours, and writes a fetched result back only when it
 * holds books. When the fetch fails, the older cached copy is returned instead, and the fetch
 * error is thrown only when there is no cached copy.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookService;
import com.pelverix.model.Book;
import com.pelverix.model.HomeInfos;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 加载首页数据任务<br>
 */
public class LoadHomeInfos extends BaseRoboAsyncTask {
    @Override
    protected Object doWork() throws Exception {
        return loadHomeInfos();
    }

    @Inject BookService bookService;

    private int infoType=0;
    public LoadHomeInfos(Context context, int infoType) {
        super(context);
        this.infoType=infoType;
    }

    /**
     * 加载首页信息
     * @return 返回加载首页信息
     * @throws Exception 加载失败
     */
    protected HomeInfos loadHomeInfos() throws Exception {
        String savePath= PathUtil.getHomeInfosPath(infoType);
        HomeInfos tempLocalHomeInfo=null;
        boolean needLoadFromService = false;
        File f=new File(savePath);
        if(f.exists()&&f.length()>0) {
            try {
                String json=FileUtil.getTextByFilePath(savePath);
                tempLocalHomeInfo = GsonUtil.getGson().fromJson(json, HomeInfos.class);
            } catch (Exception e) {
                // A cache file that cannot be read or parsed is deleted, so it is not tried again
                // and the data is fetched.
                IOUtil.deleteFile(f);
            }
            long now=System.currentTimeMillis();
            // 1000*3600*4 is 14,400,000 ms, four hours; a cache made five hours ago is fetched
            // again but kept as the fallback.
            if(tempLocalHomeInfo==null|| now-tempLocalHomeInfo.getCreateTime()>1000*3600*4){
                needLoadFromService=true;
            }
        }else {
            needLoadFromService=true;
        }
        HomeInfos result=null;
        Exception tempE=null;
        if(needLoadFromService){
            try {
                result = bookService.getHomeInfos(infoType);
                // A null reply from the service throws here; it is caught below, so the cached
                // copy is used instead.
                Map<String,List<Book>> bookMap=result.getBookListMap();
                // A result with no book lists is returned but neither stamped nor saved, so the
                // old cache file stays.
                if(bookMap!=null&&bookMap.size()>0){
                    result.setCreateTime(System.currentTimeMillis());
                    String json=GsonUtil.getGson().toJson(result);
                    FileUtil.saveTextToFilePath(savePath,json);

                }
            } catch (Exception e) {
                tempE=e;
            }
        }
        // Order of precedence: a fetched result, then the cached copy even if stale, then the
        // stored fetch error.
        if(result==null){
            if(tempLocalHomeInfo!=null){
                result=tempLocalHomeInfo;
            }else{
                if(tempE!=null){
                    throw tempE;
                }
            }
        }
        return result;
    }
}
