/*
 * Gets chapter text for online books and keeps the local caches those reads depend on: the chapter
 * list, each chapter's text file and the list of bought chapter IDs per book. download fetches the
 * first body chapter (type 2) and marks the book downloaded. loadChapterContent reads a chapter
 * from disk; otherwise it scrapes the text by XPath when the chapter has a URL, or buys it through
 * the book service, and then writes it to disk. getChapterStatus decides whether a paid chapter
 * can be read or auto-bought. The static helpers are shared with BuyChapterTask and
 * GetBatchChapterConfigTask.
 */
package com.pelverix.task.online;

import android.content.Context;
import android.text.TextUtils;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.BookDao;
import com.pelverix.exception.NotCanAutoDownloadException;
import com.pelverix.http.BookService;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.OnLineChapterContent;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.model.XPathModel;
import com.pelverix.task.UserLoginTask;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public class DownloadOnLineFreeBookTask extends BaseRoboAsyncTask
{

    /**
     * Possible results of getChapterStatus.
     */
    public static int STATUS_OK = 1;

    public static int STATUS_INVALID_PATH = 2;

    public static int STATUS_NOT_LOGGED_IN = 3;

    public static int STATUS_INSUFFICIENT_COIN = 4;

    public DownloadOnLineFreeBookTask(Context context, Book book, String userName, String password)
    {
        super(context);
        this.book = book;
        this.userName = userName;
        this.password = password;
    }

    @Override
    protected Object doWork() throws Exception
    {
        return download();
    }

    

    @Inject
    BookService bookService;

    Book book = null;

    @Inject
    BookDao bookDao;

    String userName = null;

    String password = null;
    
    /**
     * Only set and read through its accessors; download does not change it.
     */
    private boolean running = false;

    public boolean isRunning() {
		return running;
	}


	public void setRunning(boolean running)
	{
		this.running = running;
	}


    /**
     * Holds bought chapter IDs for at most one book at a time, since loadChapterIds and
     * saveChapterIds clear the map before putting an entry.
     */
    private static HashMap<String, List<String>> chapterIdCache = new HashMap<String, List<String>>();

    // 下载第一个正文章节的内容
    protected Boolean download() throws Exception
    {
    	
    	
        OnLineChapterContent content = null;
        List<OnLineChapterInfo> allChapterList = loadChapterList(book.getBookID());

        OnLineChapterInfo firstChapter = null;
        
        for(OnLineChapterInfo info : allChapterList){
            if(info.getType()==2){
                firstChapter = info;
                break;
            }
        }
        
        
        // Without a type 2 chapter the download fails here. Finding one also guarantees the list
        // is non-empty for the last-chapter lookup below.
        if (firstChapter == null)
            throw new Exception("No body chapter found for book " + book.getBookID());
        // May buy the chapter when it is paid and has no URL.
        content= loadChapterContent(firstChapter,book);

        LogUtil.d(tag,"chapterId="+content.getID());

        // The last entry of the filtered list gives the order stored as the book's latest chapter.
        OnLineChapterInfo lastChapter = allChapterList.get(allChapterList.size()-1);
        book.setLastUpdateChapterOrder(lastChapter.getOrder());
        book.setDownloadStatus(1);
        book.setDownloadTime(System.currentTimeMillis());
        bookDao.saveBook(book);

        return  true;
    }

    // 加载章节信息列表
    public static List<OnLineChapterInfo> loadChapterList(String bookId) throws Exception
    {
        // The cached list is used only when the file is longer than 10 bytes. A file that fails to
        // parse is deleted, so the next call goes to the network.
        final String filePath = PathUtil.getChapterInfoListPath(bookId);

        List<OnLineChapterInfo> chapterInfoList = null;

        File chapterInfoListFile = new File(filePath);

        if (chapterInfoListFile != null && chapterInfoListFile.exists() && chapterInfoListFile.length() > 10)
        {
            try
            {
                Type baseType = new TypeToken<List<OnLineChapterInfo>>(){}.getType();
                String json = IOUtil.getFileForText(chapterInfoListFile.getAbsolutePath());
                chapterInfoList = GsonUtil.getGson().fromJson(json, baseType);
            }
            catch (Exception e)
            {
                IOUtil.deleteFile(chapterInfoListFile);
            }
        }

        if (chapterInfoList != null && chapterInfoList.size() > 0)
        {
            return filterChapters(chapterInfoList);
        }

        // A new BookService is built here because this method is static and cannot use the
        // injected one.
        BookService bookService= new BookService();

        List<OnLineChapterInfo> allChapterInfoList = null;

        try{
            // Retried once; if the second request also throws, the exception leaves this method.
            allChapterInfoList  = bookService.getAllChapterInfo(bookId);

        }catch(Exception e){
            //  尝试再下载一次
            allChapterInfoList  =bookService.getAllChapterInfo(bookId);
        }

        if (allChapterInfoList == null||allChapterInfoList.size() == 0)
            throw new Exception("获取章节列表失败！");

        IOUtil.mkDir(PathUtil.getOnlineBookDir(bookId));

        for (Iterator<OnLineChapterInfo> iter = allChapterInfoList.iterator(); iter.hasNext(); )
        {
            OnLineChapterInfo e = iter.next();
            if (e != null)
                e.setBookId(bookId);
        }

        try
        {
            // The unfiltered list, with bookId set on each non-null entry, is what gets cached,
            // and type 1 chapters are removed on every read instead. A failed write is printed and
            // not rethrown.
            IOUtil.saveFileForText(filePath, GsonUtil.getGson().toJson(allChapterInfoList));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return filterChapters(allChapterInfoList);
    }

    // 去掉类型为1的章节
    private static List<OnLineChapterInfo> filterChapters(List<OnLineChapterInfo> allChapterInfoList)
    {
        // Returns a new list, empty for null or empty input, so callers never get null.
        List<OnLineChapterInfo> list = new  ArrayList<OnLineChapterInfo>();
        if (allChapterInfoList != null && allChapterInfoList.size() > 0)
        {
            for (OnLineChapterInfo info : allChapterInfoList)
            {
                if (info.getType() != 1) {
                    list.add(info);
                }
            }
        }
        return list;
    }

    // 下载章节文字
    public static OnLineChapterContent loadChapterContent(OnLineChapterInfo chapterInfo, Book book) throws Exception
    {

        OnLineChapterContent  chapterContent = null;

        String filePath =  PathUtil.getOnlineFilePath(book.getBookID(),chapterInfo.getId());

        File chapterContentFile = new File(filePath);

        // Stored chapter text is read as plain content and reused when the file is longer than 10
        // bytes. An unreadable file is deleted and the chapter is fetched again.
        if(chapterContentFile != null && chapterContentFile.exists() && chapterContentFile.length() > 10){

            try
            {
                String text=IOUtil.getFileForText(chapterContentFile.getAbsolutePath());
                if ( text != null&&text.length()>0)
                {
                    chapterContent = new OnLineChapterContent();
                    chapterContent.setID(chapterInfo.getId());
                    chapterContent.setContent(text);
                }
            }catch (Exception e){
                IOUtil.deleteFile(chapterContentFile);
            }


        }

        if(chapterContent != null)
            return  chapterContent;

        Exception ex=null;
        // Up to two attempts. The loop ends early when a NotCanAutoDownloadException was caught,
        // or when a chapter was obtained with coins spent; in that case its ID is added to the
        // bought list.
        for (int i = 1; i <= 2; i++)
        {
            try
            {
                // Chapters with a URL are scraped: the XPath is looked up by the book's uploader
                // name and applied to the page through extractText.
                if (chapterInfo.getUrl() != null && chapterInfo.getUrl().trim().length() > 0)
                {
                    String url = chapterInfo.getUrl();
                    String userName=book.getBookUploadedUserName();
                    XPathModel _model=GetXPathListTask.findXPath(new BookService(), userName);
                    if(_model==null)
                        throw new Exception("获取Xpath出错");
                    // A null extraction result is an error. An empty string leaves chapterContent
                    // null without throwing.
                    String txt = extractText(url, _model.getXpath());
                    if (txt == null)
                        throw new Exception("获取章节内容出错,xpath=" + _model.getXpath() + ",url=" + url);
                    if (txt != null && txt.length() > 0)
                    {
                        chapterContent = new OnLineChapterContent();
                        chapterContent.setContent(txt);
                        chapterContent.setID(chapterInfo.getId());
                    }
                }
                else
                {
                    // Purchase credentials come first from the static values UserLoginTask stored
                    // at its last login. If either is empty, they fall back to the current user's
                    // ID and AccountAuthenticatedTask.getUserLgaxy.
                    String userId = UserLoginTask.getLoginName();
                
                    String lgaxy = UserLoginTask.getLoginPassword();


                    if(TextUtils.isEmpty(userId)||TextUtils.isEmpty(lgaxy))
                    {
                    	User user=SupperApplication.getCurrentUser();
                        if(user!=null){
                            userId=user.getUserID();
                            lgaxy=AccountAuthenticatedTask.getUserLgaxy(user);
                        }    
                    }
                     
                    // Missing credentials stop only paid chapters; a chapter whose coin is 0 is
                    // still requested with whatever values are present.
                    if (chapterInfo.getCoin() > 0 && (TextUtils.isEmpty(userId)||TextUtils.isEmpty(lgaxy)))
                        throw new RuntimeException("用户名或密码为空，请检查是否登录");

                    // Buys with type 1 at the chapter's coin price. Only the first returned
                    // content is used, tagged with the coins charged and the buyer.
                    OnLineBuyResult result = new BookService().purchaseChapter(book.getBookID() , userId, lgaxy,
                    		chapterInfo.getId(),1,chapterInfo.getCoin());

                    if (result == null)
                        throw new Exception("自动购买章节ID：" + chapterInfo.getId() + "失败！");
                    
                    List<OnLineChapterContent> contentlist = result.getContentlist();

                    if (contentlist != null && contentlist.size() > 0)
                    {
                        chapterContent = contentlist.get(0);
                        chapterContent.setSelfUsedCoin(result.getBuyCoin());
                        chapterContent.setSelfUserId(userId);
                    }
                }
            }
            catch (Exception e)
            {
                // The last caught exception is kept across attempts and is thrown only if no
                // content was obtained.
                ex = e;
            }
            
            if(ex!=null&&ex instanceof NotCanAutoDownloadException){
            	break;
            }

            if (chapterContent != null && chapterContent.getSelfUsedCoin() > 0)
            {
                List<String> buyedIds = new ArrayList<String>();
                buyedIds.add(chapterContent.getID());
                saveChapterIds(buyedIds, book.getBookID());
                break;
            }
        }

        if(chapterContent==null&&ex!=null)
            throw ex;

        // Content needs both an ID and text to be written to the chapter file. A write failure is
        // only printed, but a missing ID or text throws.
        if(chapterContent!=null&&!TextUtils.isEmpty(chapterContent.getID())
                &&!TextUtils.isEmpty(chapterContent.getContent()))
        {
            try
            {
                IOUtil.saveFileForText(filePath, chapterContent.getContent());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
            throw new Exception("获取章节ID:" + chapterInfo.getId() + "的内容失败");

        return chapterContent;
    }

    public static  int getChapterStatus(OnLineChapterInfo chapterInfo, String bookId ,  List<String> boughtChapterIds)
    {
        // Checks in order: free chapter, already bought, auto-buy enabled for the book, user
        // logged in, enough coins. For example, a 5-coin chapter not yet bought, with auto-buy on
        // and a user holding 3.0 coins, gives STATUS_INSUFFICIENT_COIN.
        int status = STATUS_OK;

        if (chapterInfo.getCoin() <= 0)
            status = STATUS_OK;
        else
        {
            // boughtChapterIds must be non-null for paid chapters; getChapterIds always supplies a
            // list.
            if (boughtChapterIds.contains(chapterInfo.getId()))
                status = STATUS_OK;
            else
            {
                if (!PathUtil.isAutoBuy(bookId))
                    status = STATUS_INVALID_PATH;
                else
                {
                    User user = SupperApplication.getCurrentUser();
                    if (user == null)
                        status = STATUS_NOT_LOGGED_IN;
                    else
                    {
                        float coinCur = user.getAndroidGoldNum();
                        if (coinCur < chapterInfo.getCoin())
                            status = STATUS_INSUFFICIENT_COIN;
                        else
                            status = STATUS_OK;
                    }
                }
            }

        }

        return  status;
    }

    public static List<String> loadChapterIds(String bookId)
    {

        List<String> buyedIds = null;

        String filePath=PathUtil.getBuyedListPath(bookId);

        File buyedListFile = new File(filePath);
        // Uses the same 10-byte threshold as the chapter list. A file that fails to parse is
        // deleted and an empty list is returned.
        if(buyedListFile != null && buyedListFile.exists() && buyedListFile.length() > 10){

            try
            {
                String json = IOUtil.getFileForText(buyedListFile.getAbsolutePath());
                buyedIds = GsonUtil.getGson().fromJson(json,new TypeToken<List<String>>(){}.getType());
            }catch (Exception e)
            {
                IOUtil.delete(buyedListFile.getAbsolutePath());
            }
        }else{
            buyedIds = null;
        }

        if(buyedIds == null)
            buyedIds = new ArrayList<String>();

        // Loading one book replaces whatever book was cached before.
        chapterIdCache.clear();
        chapterIdCache.put(bookId, buyedIds);
        return buyedIds;
    }

    public static void saveChapterIds(List<String> buyedIds, String bookId)
    {
        // A null or empty input writes nothing and leaves the cache untouched.
        if (buyedIds == null||buyedIds.size()==0)
            return;

        chapterIdCache.clear();
        try
        {
            String filePath=PathUtil.getBuyedListPath(bookId);
            // New IDs are appended to the list read from disk, and the merged list is rewritten.
            // Because loadChapterIds already cached that same list object, the cache holds the
            // merged IDs even if the write fails; the failure is printed, not rethrown.
            List<String> oldids = loadChapterIds(bookId);
            oldids.addAll(buyedIds);
            String json = GsonUtil.getGson().toJson(oldids);
            IOUtil.saveFileForText(filePath, json);
            chapterIdCache.put(bookId, oldids);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static List<String> getChapterIds(String bookId)
    {
        // A cache hit returns the cached list object itself, so callers that modify it also change
        // the cache.
        if (chapterIdCache.containsKey(bookId))
        {
            return chapterIdCache.get(bookId);
        }
        return loadChapterIds(bookId);
    }

    /**
     * Fetches the page, joins the text of every element the XPath matches, and turns &nbsp;, &gt;
     * and &lt; back into characters; other entities stay as they are and matches that are not
     * elements are skipped.
     */
    private static String extractText(String url, String xpath) throws Exception
    {
        HtmlCleaner cleaner = new HtmlCleaner();
        // HtmlCleaner downloads and parses the page itself from the URL.
        TagNode node = cleaner.clean(new URL(url));
        Object[] xpathPathArray = node.evaluateXPath(xpath);
        StringBuffer txtBuff = new StringBuffer();
        for (Object obj : xpathPathArray)
        {
            if (obj instanceof TagNode)
            {
                TagNode txtNode = (TagNode) obj;
                txtBuff.append(txtNode.getText());
            }
        }
        String txt = txtBuff.toString();
        txt = txt.replaceAll("&nbsp;", " ").replaceAll("&gt;", ">").replaceAll("&lt;", "<");
        return txt;
    }

}
