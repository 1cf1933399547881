package com.pelverix.util;

import android.os.Handler;
import android.os.Message;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.old.BaseReaderHelper;
import com.pelverix.core.old.YLShowable;
import com.pelverix.model.Book;
import com.pelverix.task.BookOpenInitTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 全文搜索:逐章取出显示单元的文字,找出关键字(不分大小写)的每处位置。
 * 位置是章内显示单元文字连起来的字符偏移,打开时据此定位。
 */
public class ReglexUtil {

    /** 每找到一条结果发给 handler 的消息 what,obj 为 SearchResult */
    public static final int WHAT_SEARCH_RESULT = 1380095568;

    private static final int CONTEXT_CHARS = 20;

    public static class SearchResult implements AdapterEntity, Serializable {
        private static final long serialVersionUID = 1L;
        private final int chapterIndex;
        private final int position;
        private final String text;

        public SearchResult(int chapterIndex, int position, String text) {
            this.chapterIndex = chapterIndex;
            this.position = position;
            this.text = text;
        }

        public int getChapterIndex() {
            return chapterIndex;
        }

        public int getPosition() {
            return position;
        }

        /**
         * 章节标题与关键字前后的文字。
         */
        public String getText() {
            return text;
        }
    }

    public static List<SearchResult> searchInChapters(String keyword, Book book, List<ChapterInfo> chapters,
                                                      Handler handler) throws Exception {
        List<SearchResult> results = new ArrayList<SearchResult>();
        if (keyword == null || keyword.length() == 0 || chapters == null) {
            return results;
        }
        BaseReaderHelper helper = BookOpenInitTask.createHelper(null, book, ReaderStyle.createDefault(),
                ReadRecord.newInstance(book.getBookID()), null);
        Pattern pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
        for (int i = 0; i < chapters.size(); i++) {
            String text;
            try {
                text = chapterText(helper.parseContent(helper.getChapterContent(i)));
            } catch (Exception e) {
                // 取不到的章(如未购买的付费章)不搜
                continue;
            }
            String title = chapters.get(i).getTitle();
            Matcher m = pattern.matcher(text);
            while (m.find()) {
                String around = text.substring(Math.max(0, m.start() - CONTEXT_CHARS),
                        Math.min(text.length(), m.end() + CONTEXT_CHARS)).replace('\u0000', ' ').trim();
                SearchResult r = new SearchResult(i, m.start(), (title == null ? "" : title + ": ") + around);
                results.add(r);
                if (handler != null) {
                    handler.sendMessage(Message.obtain(handler, WHAT_SEARCH_RESULT, r));
                }
            }
        }
        return results;
    }

    /**
     * 显示单元文字连起来;图片单元以等长的占位字符代替,使偏移与单元长度一致。
     */
    private static String chapterText(List<YLShowable> showables) {
        StringBuilder sb = new StringBuilder();
        for (YLShowable s : showables) {
            if (s.getType() == YLShowable.TYPE_TEXT) {
                sb.append(s.getText());
            } else {
                for (int k = 0; k < s.getText().length(); k++) {
                    sb.append('\u0000');
                }
            }
        }
        return sb.toString();
    }
}
