/*
 * Reads an online book through DownloadOnLineFreeBookTask and prepares its chapters for paging.
 * loadChapters wraps each fetched OnLineChapterInfo in a ChapterInfo. getChapterContent fetches
 * one chapter's text and, when the response reports coins spent, deducts them from the stored
 * user. parseContent cuts that text into TxtShowable chunks. resetPosition must call loadChapters
 * before ensurePositionLoaded, because the latter reads the shared chapters list the former fills.
 */
package com.pelverix.core.old;

import android.content.Context;
import android.text.TextUtils;

import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.db.UserDao;
import com.pelverix.exception.NotCanAutoDownloadException;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterContent;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;

import java.util.ArrayList;
import java.util.List;

public class OnLineReadHelper extends BaseReaderHelper {

    private final UserDao userDao;

    public OnLineReadHelper(Context context, ReaderStyle readerStyle, ReadRecord readRecord, Book book, UserDao userDao) {
        super(context, readerStyle, readRecord, book);
        this.userDao = userDao;
    }

    public void resetPosition() throws Exception {
        loadChapters();
        ensurePositionLoaded();
    }

    /**
     * Returns without loading when chapters is null or empty, as for a book with no chapter list.
     * At chapter index 0 there is no predecessor, so only the current chapter is loaded.
     */
    private void ensurePositionLoaded() throws Exception {
        if (chapters == null || chapters.size() == 0) {
            return;
        }
        int position = readRecord.getChapterIndex();
        loadChapter(true, position);
        int prevChapterIndex = position - 1;
        if (prevChapterIndex >= 0) {
            OnLineChapterInfo onLineChapterInfo = chapters.get(prevChapterIndex).getOnLineChapterInfo();
            // 前一章免费时才预加载
            if (onLineChapterInfo != null && onLineChapterInfo.getCoin() <= 0) {
                loadChapter(true, prevChapterIndex);
            }
        }
    }

    @Override
    public void loadChapters() throws Exception {
        List<OnLineChapterInfo> onLineChapterInfos = DownloadOnLineFreeBookTask.loadChapterList(book
                .getBookID());
        List<ChapterInfo> chapterInfos = new ArrayList<ChapterInfo>();
        for (OnLineChapterInfo onLineChapterInfo : onLineChapterInfos) {
            ChapterInfo chapterInfo = new ChapterInfo();
            chapterInfo.setOnLineChapterInfo(onLineChapterInfo);
            chapterInfos.add(chapterInfo);
        }
        this.chapters = chapterInfos;
    }

    @Override
    public String getChapterContent(int position) throws Exception {
        OnLineChapterContent onLineChapterContent = null;
        String ret = "　　";
        // Because minPage equals position, the loop body runs at most once, with i == position. A
        // position at or past chapters.size() skips the loop and yields the placeholder, and so do
        // chapters with no info or of type 1.
        int minPage = position + 0;
        int chapterSize = chapters.size();
        for (int i = position; i <= minPage && i < chapterSize; i++) {
            OnLineChapterInfo onLineChapterInfo = chapters.get(position).getOnLineChapterInfo();
            if(onLineChapterInfo==null){
            	continue;
            }
            if (onLineChapterInfo.getType() == 1) {
                continue;
            }
            // A priced chapter is first checked against the book's chapter id list; any status
            // other than STATUS_OK aborts with NotCanAutoDownloadException carrying that status,
            // before anything is downloaded.
            if (onLineChapterInfo.getCoin() > 0) {
                List<String> lst4Chapter = DownloadOnLineFreeBookTask.getChapterIds(book.getBookID());
                int ret4Status = DownloadOnLineFreeBookTask.getChapterStatus(onLineChapterInfo, book.getBookID(), lst4Chapter);
                if (ret4Status != DownloadOnLineFreeBookTask.STATUS_OK) {
                    if (i == position) {
                        throw new NotCanAutoDownloadException(ret4Status, onLineChapterInfo);
                    }
                }
            }
            OnLineChapterContent previousContent = onLineChapterContent;
            try {
                // A load failure for the requested chapter is rethrown unchanged to the caller.
                onLineChapterContent = DownloadOnLineFreeBookTask.loadChapterContent(onLineChapterInfo, book);
            } catch (Exception ex) {
                if (i == position) {
                    throw ex;
                }
            }
            if (i != position) {// 只保留当前章节的内容
                onLineChapterContent = previousContent;
            }
        }
        if (onLineChapterContent != null) {
            ret = onLineChapterContent.getContent();
            // A positive selfUsedCoin means this download was paid for, and the amount is
            // subtracted from the stored gold count: 120 minus 30 leaves 90, which is saved and
            // set as the current user. Without a user id in the content the signed-in user's id is
            // used, and with neither nothing is debited. Errors here are only printed, so the text
            // is still returned.
            float tmpAmount=onLineChapterContent.getSelfUsedCoin();
            if(tmpAmount>0){
                String userID=onLineChapterContent.getSelfUserId();
                if(userID==null&& SupperApplication.getCurrentUser()!=null){
                    userID=SupperApplication.getCurrentUser().getUserID();
                }
                if(!TextUtils.isEmpty(userID)){
                    try{
                        User user= userDao.getUser(userID);
                        user.setAndroidGoldNum(user.getAndroidGoldNum()-tmpAmount);
                        userDao.saveUser(user);
                        SupperApplication.setCurrentUser(user);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
        if (ret == null || ret.length() <= 0) {
            ret = "　　";
        }
        return ret;
    }

    @Override
    public ArrayList<YLShowable> parseContent(String text) throws Exception {
        if (text == null || text.trim().length() == 0) {
            text = "　　";
        }
        ArrayList<YLShowable> chunks = new ArrayList<>();

        String tagReplacedContent = text.replaceAll("[\n\r]", PARAGRAPH_SEPARATOR);
        String htmltagReplacedContent = tagReplacedContent.replaceAll("<[a-zA-Z]+[1-9]?[^><]*>", "");
        htmltagReplacedContent = htmltagReplacedContent.replaceAll("</([^>]*)>", "");

        String[] paragraphs = htmltagReplacedContent.split(PARAGRAPH_SEPARATOR);

        for (String paragraph : paragraphs) {
            int remains;
            if (paragraph == null || paragraph.trim().length() == 0) {
                continue;
            }
            if (paragraph.length() > CHUNK_SIZE_CHARS) {
                for (int i = 0; i < paragraph.length(); i += CHUNK_SIZE_CHARS) {
                    remains = i + CHUNK_SIZE_CHARS;
                    if (remains > paragraph.length()) {
                        remains = paragraph.length();
                    }
                    if (i == remains) {
                        break;
                    }
                    appendTxtShowable(chunks, paragraph.substring(i, remains));
                }
            } else {
                appendTxtShowable(chunks, paragraph);
            }
        }
        // Tag-only or blank text still produces one showable, so paging has something to lay out.
        if (chunks.size() == 0) {
            chunks.add(new TxtShowable("　　"));
        }

        return chunks;
    }

    @Override
    public boolean isEndOfBook() {
        boolean ret = super.isEndOfBook();
        if (!ret) {
            if (getStartShowableIndex() == 0 && getStartIndexOfShowable() == 0) {
                int currentChapter = readRecord.getChapterIndex() - 1;
                if (currentChapter >= 0) {
                    while (currentChapter >= 0) {
                        OnLineChapterInfo onLineChapterInfo = chapters.get(currentChapter).getOnLineChapterInfo();
                        if (onLineChapterInfo != null && onLineChapterInfo.getType() == 2) {
                            ret = false;
                            break;
                        }
                        currentChapter--;
                    }
                    if (currentChapter < 0) {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

}
