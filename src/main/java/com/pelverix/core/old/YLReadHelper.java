/*
 * Contract for the reader helpers. loadChapters fills the chapter list, getChapterContent returns
 * one chapter's raw text, parseContent splits it into YLShowable pieces, and the page methods move
 * through the result.
 */
package com.pelverix.core.old;

import android.graphics.Paint;

import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;

import java.util.ArrayList;

public interface YLReadHelper {

    public static final String IMAGE_TAG_SEPARATOR = "##i#";
    public static final String PARAGRAPH_SEPARATOR = "##p#";
    /**
     * Length of one plain-text chapter chunk, 20480 bytes.
     */
    public static final int CHUNK_SIZE_BYTES = 20 * 1024;
    public static final int CHUNK_SIZE_CHARS = 300;// 长段落按此字数切分

    public void loadChapters() throws Exception;

    public String getChapterContent(int position) throws Exception;

    void setStyle(ReaderStyle style);

    public ArrayList<YLShowable> parseContent(String text) throws Exception;

    public PageInfo getCurrentPage() throws Exception;

    public PageInfo getNextPage() throws Exception;

    public PageInfo getPrevPage() throws Exception;

    Paint getPaint();

    boolean isEndOfBook();

    boolean isBeginningOfBook();

    boolean isChapterLocked();

    boolean isLoading();

    ReadRecord getReadRecord();

    void release();

}
