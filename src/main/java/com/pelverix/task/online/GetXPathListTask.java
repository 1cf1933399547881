/*
 * Supplies the list of XPath models, cached on disk for up to four hours and refreshed from
 * BookService. doWork returns the cache-first list. findXPath looks up one partner's model by
 * trying the cache first and forcing a server reload only when nothing matches. loadXPathList
 * holds the shared logic for cache, freshness and fallback, and matchXPath does the
 * case-insensitive partner comparison.
 */
package com.pelverix.task.online;

import android.content.Context;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookService;
import com.pelverix.model.XPathModel;
import com.pelverix.util.PathUtil;
import com.pelverix.util.StringUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;

public class GetXPathListTask extends BaseRoboAsyncTask {

    @Inject
    BookService bookService;

    /**
     * 获取所有开放的XPath
     */
    public GetXPathListTask(Context context) {
        super(context);
    }

    @Override
    protected int getRetryCount() {
        return 2;
    }

    @Override
    protected Object doWork() throws Exception {
        return getXPathList();
    }

    protected List<XPathModel> getXPathList() throws Exception {

        List<XPathModel> xPathModelList = loadXPathList(bookService,false);
        return xPathModelList;
    }

    /**
     * 查找特定的XPath，主要的逻辑是首先在本地匹配XPath，如果没有匹配成功，则从服务器加载最新的XPath。
     */
    public static XPathModel findXPath(BookService bookService,String partner)throws Exception{
        // Lower-casing here and in matchXPath makes the lookup independent of case.
        partner=StringUtil.toLowerSafe(partner);
        List<XPathModel> xPathList=loadXPathList(bookService,false);
        XPathModel xPathModel=matchXPath(partner,xPathList);
        if(xPathModel==null){
            // A miss against possibly stale data triggers one forced reload, and the result is
            // null if the fresh list also lacks the partner.
            xPathList=loadXPathList(bookService,true);
            xPathModel=matchXPath(partner,xPathList);
        };
        return xPathModel;
    }

    private static XPathModel matchXPath(String partner,List<XPathModel> xPathModels){
        if(xPathModels==null||xPathModels.size()==0)return null;
        for(XPathModel xPathModel:xPathModels){
            String partnerOfXPath=xPathModel.getPartner();
            partnerOfXPath=StringUtil.toLowerSafe(partnerOfXPath);
            // Models with no partner are skipped, and the first match in list order wins.
            if(partnerOfXPath!=null&&partnerOfXPath.equalsIgnoreCase(partner)){
                return xPathModel;
            }
        }
        return null;
    }

    /**
     * 加载XPath，如果本地有缓存（4小时内），则会在本地进行加载，如果需要强制刷新，则会从服务器加载最新的
     *
     * @param refresh     true:从服务器加载最新的XPath
     *                    false:优先本地加载
     */
    public static List<XPathModel> loadXPathList(BookService bookService, boolean refresh) throws Exception {
        String storePath = PathUtil.getXpathPath();
        List<XPathModel> xPathModelList = null;
        // With refresh true the cache is never read, so the fallback below has no local list to
        // use.
        if (!refresh) {
            File xPathFile = new File(storePath);
            Type xPathType = new TypeToken<List<XPathModel>>() {
            }.getType();
            if (xPathFile.exists()&&xPathFile.length()>0) {
                try {
                    String jsonStr = IOUtil.getFileForText(storePath);
                    xPathModelList = GsonUtil.getGson().fromJson(jsonStr, xPathType);
                } catch (Exception e) {
                    // An unreadable or unparsable file is deleted, so the next call does not try
                    // it again.
                    IOUtil.deleteFile(xPathFile);
                }
            }

            if (xPathModelList != null && xPathModelList.size() > 0) {
                long lastModify = xPathFile.lastModified();
                long diff = System.currentTimeMillis() - lastModify;
                // The freshness limit is 1000 × 60 × 60 × 4 = 14,400,000 ms, which is four hours
                // from the file's last modification.
                if (diff < (1000 * 60 * 60 * 4))
                    return xPathModelList;
            }
        }
        List<XPathModel> xPathFromServer = null;
        Exception exception = null;
        try {
            // A server failure is held instead of thrown, so a stale cache can still be returned.
            xPathFromServer = bookService.getXPaths();
        } catch (Exception e) {
            exception = e;
        }
        boolean needSave=true;

        if (xPathFromServer != null && xPathFromServer.size() != 0) {
            xPathModelList = xPathFromServer;
        } else if (xPathModelList != null && xPathModelList.size() > 0) {
            //如果服务器没有获取到最新的模型,但是本地有缓存，则使用本地的
            needSave=false;
        } else {
            // With neither server data nor a cache, the server's null or empty result is what gets
            // returned.
            xPathModelList = xPathFromServer;
        }
        if (xPathModelList != null && xPathModelList.size() > 0) {
            if(needSave){
                try {
                    String json = GsonUtil.getGson().toJson(xPathModelList);
                    // A failed save is silently ignored, and the fetched list is still returned.
                    IOUtil.saveFileForText(storePath, json);
                } catch (Exception e) {
                }
            }
        }else{
            if(exception!=null){
                // The held exception is thrown only when no usable list exists from either source.
                throw exception;
            }
        }
        return xPathModelList;
    }
}
