/*
 * Uploads the first account's local reading progress to the server and merges back what the server
 * returns, at most once per calendar day unless forceUpdate is set. ReadRecords of catalogue books
 * become UpdateProgressParams. These are stored locally and sent with the previous sync time and
 * the current user's credential. The new sync time is then saved and the server's progress
 * overwrites local records. The method returns the user's stored params in reverse of the DAO's
 * order. getLastUpdateDate exposes the sync time written by this run.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.DateUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountUtils;
import com.pelverix.base.BaseRoboAsyncTask;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateProgressAutoTask extends BaseRoboAsyncTask<List<UpdateProgressParam>> {

    @Inject
    ReadRecordDao readRecordDao;

    @Inject
    UpdateProgressParamDao updateProgressParamDao;

    @Inject
    BookDao bookDao;

    @Inject
    ProgressSyncDateDao progressSyncDateDao;

    @Inject
    UserService userService;

    @Inject
    UserDao userDao;

    /**
     * Set only after the server call returns; it stays "" when the run ended early.
     */
    private String lastUpdateDate = "";

    /**
     * When false, a sync already recorded today makes syncProgress return null without touching
     * anything.
     */
    boolean forceUpdate = false;

    @Override
    protected List<UpdateProgressParam> doWork() throws Exception {
        return syncProgress();
    }

    public UpdateProgressAutoTask(Context context, boolean forceUpdate) {
        super(context);
        this.forceUpdate = forceUpdate;
    }

    protected List<UpdateProgressParam> syncProgress() throws Exception {
        List<UpdateProgressParam> paramList = null;

        AccountManager accountManager = AccountManager.get(getContext());
        // Only the first account is considered; any others are ignored.
        Account[] accounts = AccountUtils.getAccounts(accountManager);
        Account account = null;

        if (accounts != null && accounts.length > 0) {
            account = accounts[0];
        }

        if (account != null) {
            // The normalized name keys every DAO lookup and forms the sid. userDao.getUser below
            // uses the raw account.name instead.
            String curUserId = normalize(account.name);
            ProgressSyncDate progressSyncDate = progressSyncDateDao.getByUserId(curUserId);
            // This local variable hides the field of the same name; it holds the previous sync
            // time that is sent to the server.
            String lastUpdateDate = progressSyncDate.getLastUpdateDate();
            if (!forceUpdate) {
                String nowDate = DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
                // The stored value uses the format "yyyy-MM-dd HH:mm:ss", so a sync written
                // earlier today starts with today's "yyyy-MM-dd" string and matches the prefix.
                if (lastUpdateDate != null && lastUpdateDate.startsWith(nowDate)) {
                    LogUtil.w(tag, "今天已经自动同步过了");
                    return null;
                }
            }
            List<ReadRecord> recordList = readRecordDao.listAll(curUserId);
            List<UpdateProgressParam> paramsToServer = new ArrayList<UpdateProgressParam>();

            for (ReadRecord record : recordList) {
                Book book = bookDao.getBookById(record.getBookId());
                // Imported books, and books whose id equals their MD5 id, are not uploaded. The
                // getBookById result is not guarded here, so a DAO exception ends the whole task.
                if (book != null && !book.isImportedBook() && !book.getBookID().equalsIgnoreCase(book.getMd5BookId())) {
                    UpdateProgressParam up_param = new UpdateProgressParam(record.getBookId(), record.getChapter(), record.getPerInChapter(), record.getTotalPercent(), record.getPosition());
                    up_param.setBookTitle(book.getBookTitle());
                    up_param.setBookAuthor(book.getBookAuthor());
                    up_param.setBookCoverURL(book.getBookCoverURL());
                    up_param.setEbookURL(book.getBookURL());
                    up_param.setBookSize(book.getBookSize());
                    up_param.setBookScore((int) book.getBookScore());
                    up_param.setBookid(book.getBookID());
                    paramsToServer.add(up_param);
                }
            }

            for (UpdateProgressParam param : paramsToServer) {
                // sid concatenates book id and user id, so book "b1" and user "u9" give "b1u9":
                // one stored param per book per user.
                param.setSid(param.getBookid() + curUserId);
                param.setUserId(curUserId);
                updateProgressParamDao.saveParam(param);
            }

            // Falls back to the user saved in the database. With no user there is no credential,
            // so null is returned even though the params above were already saved and no sync time
            // is recorded.
            if (SupperApplication.getCurrentUser() == null) {
                SupperApplication.setCurrentUser(userDao.getUser(account.name));
            }
            if (SupperApplication.getCurrentUser() == null) {
                return null;
            }
            String lgaxy = SupperApplication.getCurrentUser().getLgaxy();

            List<UpdateProgressParam> updated_list = userService.updateProgress(paramsToServer, curUserId, lastUpdateDate, lgaxy);
            // The sync time is written only after updateProgress returns. If that call throws, the
            // old time remains and tomorrow's check does not skip.
            progressSyncDate.setLastUpdateDate(DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
            this.lastUpdateDate = progressSyncDate.getLastUpdateDate();
            progressSyncDateDao.saveProgressSyncDate(progressSyncDate);
            if (updated_list != null && updated_list.size() > 0) {
                // Reversed before applying. When the list holds several entries for one book, the
                // one saved last wins, and that is the first in the server's order.
                Collections.reverse(updated_list);
                // Used only as a set of book ids that already have local records; its values are
                // always null.
                Map<String, ReadRecord> recordMap = new HashMap<String, ReadRecord>();
                for (ReadRecord record : recordList) {
                    ReadRecord readRecord = record;
                    readRecord.setUserId(curUserId);
                    recordMap.put(readRecord.getBookId(), null);
                }
                for (UpdateProgressParam param : updated_list) {
                    try {
                        ReadRecord readRecord = null;
                        // Books with no local record get a new one; known books reload their
                        // latest record. The server's progress is then written even if it is lower
                        // than the local one.
                        if (!recordMap.containsKey(param.getBookid())) {
                            readRecord = ReadRecord.newInstance(param.getBookid());
                        } else {
                            readRecord = readRecordDao.getLastRecord(param.getBookid());
                        }
                        readRecord.setBookId(param.getBookid());
                        readRecord.setChapter(param.getChapter());
                        readRecord.setUserId(curUserId);
                        readRecord.setPosition(-1);
                        readRecord.setTotalPercent(param.getTotalPercent());
                        readRecord.setPerInChapter(param.getPerInChapter());
                        readRecordDao.saveRecord(readRecord);

                        param.setSid(param.getBookid() + curUserId);
                        param.setUserId(curUserId);
                        updateProgressParamDao.saveParam(param);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            paramList = updateProgressParamDao.listByUserId(curUserId);
            Collections.reverse(paramList);
        }
        // Null when there is no account, no user for it, or when today's sync already ran.
        return paramList;
    }

    public String getLastUpdateDate() {
        return lastUpdateDate;
    }

    @Override
    protected boolean shouldHandleError() {
        return false;
    }
}
