/*
 * Syncs reading progress for the account supplied by AccountAuthenticatedTask, with no once-a-day
 * limit. Local ReadRecords of catalogue books are turned into UpdateProgressParams, saved, and
 * sent with the stored sync time and a credential. The credential comes from the task's password,
 * or else from the current or stored user. The new sync time is saved before the server's reply is
 * merged. A server entry replaces a local record only when its total percent is not lower, but
 * every returned param is stored. The result is the user's stored params in reverse DAO order.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.utils.DateUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookDao;
import com.pelverix.db.ProgressSyncDateDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.db.UpdateProgressParamDao;
import com.pelverix.db.UserDao;
import com.pelverix.http.UserService;
import com.pelverix.model.Book;
import com.pelverix.model.ProgressSyncDate;
import com.pelverix.model.UpdateProgressParam;
import com.pelverix.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateProgressTask extends AccountAuthenticatedTask<List<UpdateProgressParam>>
{
    public UpdateProgressTask(Context context)
    {
        super(context);
    }

    @Inject
    ReadRecordDao readRecordDao;

    @Inject
    BookDao bookDao;

    @Inject
    UpdateProgressParamDao updateProgressParamDao;

    @Inject
    ProgressSyncDateDao progressSyncDateDao;

    @Inject
    UserDao userDao;

    @Inject
    UserService userService;

    @Override
    protected List<UpdateProgressParam> doWithAccount(Account account) throws Exception {
        return syncProgress(account);
    }

    private String lastUpdateDate="";

    protected List<UpdateProgressParam> syncProgress(Account account)throws Exception
    {
        // Uses the raw account name as the user id, without normalization.
        String curUserId=account.name;
        List<ReadRecord> recordList=readRecordDao.listAll(curUserId);
        List<UpdateProgressParam> paramsToServer=new ArrayList<UpdateProgressParam>();
        for(ReadRecord record:recordList)
        {
            // Null records and blank book ids are skipped, and a DAO failure is printed and
            // treated as a missing book, so one bad record does not stop the upload.
            if(record==null) continue;
            String curBookId=record.getBookId();
            if(curBookId==null || curBookId.trim().length()==0) continue;
            Book book=null;
            try
            {
                book=bookDao.getBookById(curBookId);
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
            if(book!=null && !book.isImportedBook()
                    && !book.getBookID().equalsIgnoreCase(book.getMd5BookId()))
            {
                UpdateProgressParam up_param=new UpdateProgressParam(record.getBookId(),record.getChapter(),record.getPerInChapter(),record.getTotalPercent(),record.getPosition());
                up_param.setBookTitle(book.getBookTitle());
                up_param.setBookAuthor(book.getBookAuthor());
                up_param.setBookCoverURL(book.getBookCoverURL());
                up_param.setEbookURL(book.getBookURL());
                up_param.setBookSize(book.getBookSize());
                up_param.setBookScore((int)book.getBookScore());
                up_param.setBookid(book.getBookID());
                paramsToServer.add(up_param);
            }
        }
        for(UpdateProgressParam param:paramsToServer)
        {
            // sid is book id plus user id, giving one stored param per book per user.
            param.setSid(param.getBookid()+curUserId);
            param.setUserId(curUserId);
            updateProgressParamDao.saveParam(param);
        }
        // The password held by the account task is tried first; the fallbacks below apply only
        // when it is empty.
        String lgaxy=this.getPassword();
        if(lgaxy==null || lgaxy.length()==0)
        {
            // 密码为空，取当前已登录用户。
            User user=SupperApplication.getCurrentUser();
            if(user==null) user=userDao.getUser(account.name);
            if(user!=null)
                lgaxy=user.getLgaxy();
        }
        // Without a credential the method returns null after the params were already saved; the
        // sync time is left unchanged.
        if(lgaxy==null || lgaxy.length()==0) return null;
        // The previous sync time is sent so the server can compare it with its own records.
        ProgressSyncDate progressSyncDate=progressSyncDateDao.getByUserId(curUserId);
        String curLastUpdateDate=progressSyncDate.getLastUpdateDate();
        List<UpdateProgressParam> updatedParamList= userService.updateProgress(paramsToServer,curUserId,curLastUpdateDate,lgaxy);
        // 更新上一次的同步日期
        progressSyncDate.setLastUpdateDate(DateUtil.formatDate(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"));
        this.lastUpdateDate=progressSyncDate.getLastUpdateDate();
        progressSyncDateDao.saveProgressSyncDate(progressSyncDate);
        if(updatedParamList!=null && updatedParamList.size()>0)
        {
            // Reversed so that, among duplicate book ids, the entry first in the server's order is
            // processed last.
            Collections.reverse(updatedParamList);
            Map<String,ReadRecord> recordMap=new HashMap<String,ReadRecord>();
            // Sets the user id on the in-memory records only; the map is a set of book ids, and
            // its values stay null.
            for(ReadRecord record:recordList)
            {
                record.setUserId(curUserId);
                recordMap.put(record.getBookId(),null);
            }
            for(UpdateProgressParam param:updatedParamList)
            {
                try
                {
                    ReadRecord readRecord=null;
                    if(!(recordMap.containsKey(param.getBookid())))
                    {
                        readRecord=ReadRecord.newInstance(param.getBookid());
                    }
                    else
                        readRecord=readRecordDao.getLastRecord(param.getBookid());
                    // 服务端总进度不小于本地总进度时才记录
                    if(readRecord.getTotalPercent()<=param.getTotalPercent())
                    {
                        readRecord.setBookId(param.getBookid());
                        readRecord.setChapter( param.getChapter());
                        readRecord.setUserId( curUserId);
                        readRecord.setPosition( -1);
                        readRecord.setTotalPercent(param.getTotalPercent());
                        readRecord.setPerInChapter(param.getPerInChapter());
                        readRecordDao.saveRecord(readRecord);
                    }
                    // The param is stored even when the local record was kept. With local 0.6 and
                    // server 0.4, the record stays at 0.6 while the stored param holds 0.4.
                    param.setSid(param.getBookid()+curUserId);
                    param.setUserId(curUserId);
                    updateProgressParamDao.saveParam(param);

                }catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        // Reads back everything stored for the user, including params from earlier syncs, not only
        // this run's reply.
        List<UpdateProgressParam> result=updateProgressParamDao.listByUserId(account.name);
        Collections.reverse(result);
        return result;
    }

    /**
     * Returns "" until a sync in this task has reached the server.
     */
    public String getLastUpdateDate() {
        return lastUpdateDate;
    }
}
