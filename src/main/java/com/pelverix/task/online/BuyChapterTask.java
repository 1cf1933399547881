/*
 * Buys one or more chapters of an online book with the current account's coins and stores the
 * result locally. buyChapter checks the locally stored balance, locates the requested chapter in
 * the cached chapter list, and asks the book service to purchase. It then lowers the balance by
 * the coins actually charged and saves the user. The bought chapter IDs are appended to the book's
 * bought list, the first body chapter is fetched alongside, each returned text is written to its
 * chapter file, and the book is marked downloaded. The getters let the caller read the cost, user
 * ID and found chapter index afterwards.
 */
package com.pelverix.task.online;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.utils.IOUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.BookDao;
import com.pelverix.db.UserDao;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.http.BookService;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.OnLineChapterContent;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.util.PathUtil;

import java.util.ArrayList;
import java.util.List;

public class BuyChapterTask extends AccountAuthenticatedTask
{
    String chapterId;

    int buyType;

    int coinCost;

    @Inject
    BookService bookService;

    @Inject
    BookDao bookDao;

    Book book=null;

    @Inject
    UserDao userDao2;


    public BuyChapterTask(Context context, Book book, String chapterId, int buy_type, int coinCost)
    {
        super(context);
        this.book = book;
        this.chapterId = chapterId;
        this.buyType = buy_type;
        this.coinCost = coinCost;
    }

    @Override
    protected Object doWithAccount(Account account) throws Exception
    {
        return this.buyChapter(account);
    }

    protected OnLineBuyResult buyChapter(Account account) throws Exception
    {
        String bookId=book.getBookID();
        String lgaxy = getPassword();
        User user=userDao2.getUser(account.name);
        // The float balance is truncated before comparing, so 9.8 coins counts as 9 and fails for
        // a cost of 10 before any network call.
        int androidGoldNumCur=(int)user.getAndroidGoldNum();
        // 余额不足时提示
        if(androidGoldNumCur<coinCost){
            throw new GoldCoinTooLittleException("余额不足，请先充值！");
        }
        OnLineBuyResult result;
        List<OnLineChapterContent>  contentlist =null;
        List<OnLineChapterInfo> allChapterList = DownloadOnLineFreeBookTask.loadChapterList(bookId);
        if(allChapterList!=null&&allChapterList.size()>0) {
            // A null or "-1" chapter ID leaves chapterIndex at 0. Otherwise it becomes the
            // chapter's position in the filtered list, matched case-insensitively, or stays 0 when
            // the ID is absent.
            if(chapterId!=null&&!chapterId.equals("-1")){

                int index = 0;
                for(OnLineChapterInfo onLineChapterInfo : allChapterList){
                    if(onLineChapterInfo.getId().equalsIgnoreCase(chapterId)){
                        chapterIndex = index;
                        break;
                    }
                    index++;
                }
            }
        }
        result = bookService.purchaseChapter(bookId , user.getUserID(), lgaxy, chapterId, buyType, coinCost);
        if (result == null)
            throw  new Exception("购买失败！点击重试");

         userId=user.getUserID();
         // Charges the amount the server reports, not coinCost: with 30 coins and a buyCoin of 12,
         // the saved balance becomes 18.
         user.setAndroidGoldNum(androidGoldNumCur - result.getBuyCoin());
         userDao2.saveUser(user); 
        SupperApplication.setCurrentUser(user);
        OnLineChapterInfo firstChapterInfo=null;
        // Picks the first chapter of type 2, the same body-chapter rule that
        // DownloadOnLineFreeBookTask.download uses.
        for(OnLineChapterInfo info:allChapterList){

            if(info.getType() == 2) {
                firstChapterInfo = info;
                break;
            }
        }
        OnLineChapterContent firstChapter=null;
        // Tried twice. If both attempts throw, including when no type 2 chapter was found,
        // firstChapter stays null and is not added to the content list.
        try{
            firstChapter=bookService.getChapterContent(userId, firstChapterInfo.getId() ,lgaxy);
        }catch (Exception e){
            try{
                firstChapter=bookService.getChapterContent(userId, firstChapterInfo.getId() ,lgaxy);
            }catch (Exception e2){

            }
        }

          contentlist = result.getContentlist();
       // 保存已购章节
       if(contentlist!=null&&contentlist.size()>0)
       {
           List<String> buyedIds = new ArrayList<>();
           for(OnLineChapterContent con : contentlist)
           {
               buyedIds.add(con.getID());
           }

           // The IDs are recorded before firstChapter is appended, so the extra body chapter is
           // written to disk but not marked as bought.
           DownloadOnLineFreeBookTask.saveChapterIds(buyedIds,bookId);
       }

        if(contentlist!=null&&firstChapter!=null)
            contentlist.add(firstChapter);

        // 存入文字
        if(contentlist!=null&&contentlist.size()>0)
        {
            for(OnLineChapterContent con : contentlist)
            {
                if(con.getContent().length()>0)
                {
                    try
                    {
                        IOUtil.saveFileForText(PathUtil.getOnlineFilePath(bookId,con.getID()),con.getContent());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            // The book is saved only when the purchase returned content, recording the last
            // chapter's order and the download time.
            if(allChapterList.size()>0)
            {
                OnLineChapterInfo lastChapter = allChapterList.get(allChapterList.size()-1);
                book.setLastUpdateChapterOrder(lastChapter.getOrder());
            }
            book.setDownloadStatus(1);
            book.setDownloadTime(System.currentTimeMillis());
            bookDao.saveBook(book);
        }


        return result;
    }


    public int getCoinCost()
    {
        return coinCost;
    }

    public String getUserId()
    {
        return userId;
    }

    public Book getBook()
    {
        return book;
    }

    public String getChapterId()
    {
        return chapterId;
    }

    public int getBuyType()
    {
        return buyType;
    }

    public int getChapterIndex()
    {
        return chapterIndex;
    }

    private int chapterIndex = 0;

    private String userId = null;

}
