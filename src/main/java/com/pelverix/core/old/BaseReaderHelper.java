/*
 * Lays out and draws reader pages for an Android book view. Subclasses supply a chapter's raw text
 * and split it into display units (YLShowable), which are cached per chapter index in
 * showableCache. Every page request (current, next, previous or an explicit ReadRecord) goes
 * through buildPageInfo. buildPageInfo word-wraps units into lines until the screen height is used
 * up, stores the page's start and end positions in four instance fields and in readRecord, paints
 * background, text, images and highlight underlines onto a new bitmap, and queues the neighbouring
 * chapters on background threads. getNextPage and getPrevPage read those four positions to decide
 * when to cross into another chapter. Highlight records live in static state shared by every
 * instance. chapters must be set before any paging, because its size bounds the chapter indices.
 */
package com.pelverix.core.old;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.ImageUtil;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.ReaderUtil;
import com.pelverix.core.ThemeManager;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.exception.NotCanAutoDownloadException;
import com.pelverix.model.Book;
import com.pelverix.model.FontTheme;
import com.pelverix.model.HighXYPosition;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.util.ShowableCacheMap;
import com.pelverix.util.old.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 基本的阅读辅助类,实现了绘制功能,数据载入等功能
 */
public abstract class BaseReaderHelper implements YLReadHelper, Thread.UncaughtExceptionHandler {

	private static final int INVALID_INDEX = -1;
	private static final int FIRST_INDEX = 0;

	protected final String paragraphIndent = "　　"; // 段落之间的缩进
	/**
	 * Prefixed by appendTxtShowable to rows that do not already begin with singleIndent.
	 */
	protected final String paragraphIndentFallback = "　　"; // 无法识别段落的缩进
	protected final String singleIndent = "　"; // 行中间的全角空格

	/** 高亮的画笔 */
	private static Paint highlightPaint = null;
	/** 高亮记录,以rid为键 */
	private static LinkedHashMap<String, PageInfoPositionRecord> highlightRecords = new LinkedHashMap<String, PageInfoPositionRecord>();
	/**
	 * Resolved at run time, so log lines carry the concrete subclass name.
	 */
	protected final String logTag = this.getClass().getSimpleName();
	private ReaderStyle readerStyle = null;
	/**
	 * Holds the current chapter index and the page start position; buildPageInfo writes the start
	 * of each page it builds back into this record.
	 */
	protected volatile ReadRecord readRecord = null;
	/**
	 * Its size bounds chapter indices in loadChapter, cutChapterShowables, isBeginningOfBook and
	 * isLoading, so it must be non-null before paging.
	 */
	protected volatile List<ChapterInfo> chapters = null;
	private volatile Context context = null;
	/**
	 * Created lazily by getPaint and rebuilt by setStyle; used both to measure line breaks and to
	 * draw text.
	 */
	private Paint textPaint = null;

	protected final Book book;

	/**
	 * Maps chapter index to that chapter's unit list; loadChapter fills it on the caller's thread
	 * and CutShowableThread fills it from worker threads.
	 */
	protected volatile ShowableCacheMap<ArrayList<YLShowable>> showableCache = new ShowableCacheMap<ArrayList<YLShowable>>(3);

	/** 开始位置的显示单元索引 */
	private int startShowableIndex = 0;

	/** 开始位置在显示单元内的文字偏移 */
	private int startIndexOfShowable = 0;

	/** 结束位置的显示单元索引 */
	private int endShowableIndex = 0;

	/** 结束位置在显示单元内的文字偏移 */
	private int endIndexOfShowable = 0;

	/** 是否已经初始化 */
	private boolean initialized = false;

	/**
	 * Position record of the most recently built page; getPageInfoAt uses it to restore the
	 * reader's position after an off-screen render.
	 */
	private PageInfoPositionRecord lastPositionRecord = null;

	public Book getBook() {
		return book;
	}

	public Context getContext() {
		return context;
	}

	public Paint getTextPaint() {
		return textPaint;
	}

	/**
	 * Read only when the shared highlight paint is first created in getHighlightPaint.
	 */
	private final int highlightColor = Color.parseColor("#FF7200");

	/**
	 * 总构造方法
	 * 
	 * @param context 上下文
	 * @param style 阅读器风格
	 * @param rr 阅读记录
	 * @param book 书籍对象
	 */
	public BaseReaderHelper(Context context, ReaderStyle style, ReadRecord rr, Book book) {
		super();
		// Field initializers have already created showableCache at this point, so release only
		// clears an empty cache and resets initialized before the new fields are assigned.
		this.release();
		this.context = context;
		this.readerStyle = style;
		this.readRecord = rr;
		this.book = book;
	}

	/**
	 * Clears all four positions, then takes the start from the new record; the end stays at zero
	 * until the next buildPageInfo call recomputes it.
	 */
	public void setReadRecord(ReadRecord rr) {

		resetPosition();
		this.readRecord = rr;
		startShowableIndex = readRecord.getStartShowableIndex();
		startIndexOfShowable = readRecord.getStartIndexOfShowable();
	}

	/**
	 * Moves the record to the start of the following chapter; when isRet is false nothing is laid
	 * out, and the caller builds the page later from the stored start (0, 0).
	 */
	public PageInfo gotoNextChapter(boolean isRet) throws Exception {
		int nextIdx = readRecord.getChapterIndex() + 1;
		readRecord.setChapterIndex(nextIdx);
		readRecord.setStartShowableIndex(0);
		readRecord.setStartIndexOfShowable(0);
		resetPosition();
		return isRet ? getCurrentPage() : null;
	}

	/**
	 * Same as gotoNextChapter but one chapter back; the index is written as computed, and only
	 * loadChapter clamps which chapter's content is cut.
	 */
	public PageInfo gotoPreviousChapter(boolean isRet) throws Exception {
		int nextIdx = readRecord.getChapterIndex() - 1;
		readRecord.setChapterIndex(nextIdx);
		readRecord.setStartShowableIndex(0);
		readRecord.setStartIndexOfShowable(0);
		resetPosition();
		return isRet ? getCurrentPage() : null;
	}

	/**
	 * Returns null once isBeginningOfBook reports the last unit of the last chapter as shown;
	 * otherwise the previous page's end becomes the new page's start.
	 */
	@Override
	public PageInfo getNextPage() throws Exception {
		ensurePositionLoaded();
		if (isBeginningOfBook())
			return null;
		int chapterIndex = readRecord.getChapterIndex();
		ArrayList<YLShowable> curList = showableCache.get(chapterIndex);
		if (curList == null || curList.size() == 0) {
			loadChapter(true, chapterIndex);
			curList = showableCache.get(chapterIndex);
		}
		int curShowableSize = curList.size();
		// 当前章节已显示到末尾,进入下一章
		if ((endShowableIndex >= curShowableSize - 1) && (endIndexOfShowable >= getLastShowableLength() - 1)) {
			// Example: a chapter has 40 units and its last unit holds 12 chars. An end of (39, 11)
			// passes both tests, so the index moves to chapterIndex+1, and resetPosition makes
			// buildPageInfo start that chapter at (0, 0). An unfilled page sets exactly this end,
			// which triggers the crossing.
			int nextIdx = chapterIndex + 1;
			ArrayList<YLShowable> nextList = showableCache.get(nextIdx);
			if (nextList == null) {
				loadChapter(true, nextIdx);
				nextList = showableCache.get(nextIdx);
			}
			readRecord.setChapterIndex(nextIdx);
			resetPosition();
		}

		// 获取下一页信息
		PageInfo nextPageInfo = buildPageInfo(endShowableIndex, endIndexOfShowable, SimpleReaderView.PageIndex.NEXT);
		if (nextPageInfo == null)
			throw new Exception("getPageInfo pi is null by getNextPageInfo");
		return nextPageInfo;
	}

	/**
	 * Only the in-memory positions are zeroed; readRecord keeps its stored start.
	 */
	private void resetPosition() {
		startShowableIndex = 0;
		startIndexOfShowable = 0;
		endShowableIndex = 0;
		endIndexOfShowable = 0;
	}

	/**
	 * Logs at error level; a cached entry holding null is reported with size 0.
	 */
	public void logReadState() {
		LogUtil.e(logTag, "rr.chapterIndex=" + readRecord.getChapterIndex());
		LogUtil.e(logTag, "startShowableIndex=" + readRecord.getStartShowableIndex() + ",startIndexOfShowable="
				+ readRecord.getStartIndexOfShowable());
		LogUtil.e(logTag, "endShowableIndex=" + endShowableIndex + ",endIndexOfShowable=" + endIndexOfShowable);

		LinkedHashMap<String, ArrayList<YLShowable>> mp = showableCache.getMap();
		for (String key : mp.keySet()) {
			ArrayList<YLShowable> showables = mp.get(key);
			showables = showables == null ? new ArrayList<YLShowable>() : showables;
			int size = showables.size();
			LogUtil.e(logTag, "key=" + key + ",size=" + size);
		}
	}

	/**
	 * Returns null at the start of chapter 0 (isEndOfBook); otherwise the current start becomes
	 * the end of the page built backwards.
	 */
	@Override
	public PageInfo getPrevPage() throws Exception {
		ensurePositionLoaded();
		if (isEndOfBook())
			return null;
		int chapterIndex = readRecord.getChapterIndex();
		int preIdx = chapterIndex - 1;

		// 当前章节未缓存时先加载
		ArrayList<YLShowable> curList = showableCache.get(chapterIndex);
		if (curList == null || curList.size() == 0)
			loadChapter(true, chapterIndex);
		// At the top of a chapter, the previous chapter becomes current. getLastShowableLength
		// then reads that chapter's list, so its last unit is included whole; for example, 25
		// units with a 30-char last unit give a page end of (24, 30).
		if ((startShowableIndex == 0) && (startIndexOfShowable == 0)) {
			ArrayList<YLShowable> preList = showableCache.get(preIdx);
			if (preList == null) {
				loadChapter(true, preIdx);
				preList = showableCache.get(preIdx);

			}
			readRecord.setChapterIndex(preIdx);
			startShowableIndex = preList.size() - 1;
			startIndexOfShowable = getLastShowableLength();
		}
		// 获取前一页信息
		PageInfo prePageInfo = buildPageInfo(startShowableIndex, startIndexOfShowable,
				SimpleReaderView.PageIndex.PREVIOUS);
		if (prePageInfo == null)
			throw new Exception("getPageInfo pi is null by getPrePageInfo");
		return prePageInfo;
	}

	/**
	 * Runs once until release resets the flag, so later calls keep positions that paging has
	 * moved.
	 */
	private void ensurePositionLoaded() {
		if (!initialized) {
			startShowableIndex = readRecord.getStartShowableIndex();
			startIndexOfShowable = readRecord.getStartIndexOfShowable();
			initialized = true;
		}
	}

	/**
	 * Uses the start stored in readRecord rather than the fields, so it redraws the page the
	 * record points at.
	 */
	@Override
	public PageInfo getCurrentPage() throws Exception {
		ensurePositionLoaded();
		// 获取当前页面信息
		PageInfo curPageInfo = buildPageInfo(readRecord.getStartShowableIndex(), readRecord.getStartIndexOfShowable(),
				SimpleReaderView.PageIndex.CURRENT);
		if (curPageInfo == null)
			throw new Exception("getPageInfo pi is null by getCurPageInfo");
		return curPageInfo;
	}

	/**
	 * Lays out the page at rr's chapter and start. With isUsePpr true, the previous position
	 * record is saved first and restored afterwards, so the render leaves the reader where it was.
	 * That mode needs a page to have been built earlier, because the snapshot is cloned from
	 * lastPositionRecord.
	 */
	public PageInfo getPageInfoAt(ReadRecord rr, boolean isUsePpr) throws Exception {
		ensurePositionLoaded();

		PageInfoPositionRecord savedRecord = isUsePpr ? getLastPositionRecord().clone() : null;
		int curShowableIndex = rr.getStartShowableIndex();
		int positionOffset = rr.getStartIndexOfShowable();
		// Only the chapter index is copied into readRecord; the start indices go straight to
		// buildPageInfo, which then writes them into readRecord.
		readRecord.setChapterIndex(rr.getChapterIndex());
		PageInfo pageInfo = buildPageInfo(curShowableIndex, positionOffset, SimpleReaderView.PageIndex.CURRENT);
		if (isUsePpr && savedRecord != null) {

			applyPositionRecord(savedRecord);
		}
		return pageInfo;
	}

	@Override
	public Paint getPaint() {
		if (textPaint == null) {
			textPaint = ReaderUtil.createTextPaint(readerStyle, context);
		}
		return textPaint;
	}

	/**
	 * 设置阅读风格
	 *
	 * @param readerStyle 阅读风格
	 */
	@Override
	public void setStyle(ReaderStyle readerStyle) {
		if (readerStyle != null) {
			this.readerStyle = readerStyle;
			textPaint = ReaderUtil.createTextPaint(this.readerStyle, context);
		}
	}

	/**
	 * True only when the position is at unit 0, offset 0 of chapter 0. getPrevPage stops on it,
	 * and buildPageInfo passes it to setFirstPage.
	 */
	@Override
	public boolean isEndOfBook() {
		if (readRecord.getChapterIndex() == 0 && (startShowableIndex == 0) && (startIndexOfShowable == 0))
			return true;
		else
			return false;
	}

	/**
	 * True when the current chapter is the last (or beyond) and the end position sits on the last
	 * unit's final character. It is false while the current chapter is not cached. getNextPage
	 * stops on it, and buildPageInfo passes it to setLastPage.
	 */
	@Override
	public boolean isBeginningOfBook() {
		boolean isBeginningOfBook = false;
		int chapterLen = chapters.size();
		int curChapterIdx = readRecord.getChapterIndex();
		ArrayList<YLShowable> showableList = showableCache.get(curChapterIdx);
		int showableLen = showableList == null ? 0 : showableList.size();
		if (showableList != null) {
			if ((curChapterIdx >= chapterLen - 1) && (endShowableIndex >= showableLen - 1)
					&& (endIndexOfShowable >= getLastShowableLength() - 1))
				isBeginningOfBook = true;
			else
				isBeginningOfBook = false;
		}
		return isBeginningOfBook;
	}

	/**
	 * True only while the current chapter index is 0.
	 */
	@Override
	public boolean isChapterLocked() {
		boolean isChapterLocked = false;
		if (readRecord.getChapterIndex() == 0)
			isChapterLocked = true;
		return isChapterLocked;
	}

	/**
	 * True whenever the current chapter index is at or past the last index of chapters.
	 */
	@Override
	public boolean isLoading() {
		boolean isLoading = false;
		if (readRecord.getChapterIndex() >= chapters.size() - 1)
			isLoading = true;
		return isLoading;
	}

	@Override
	public ReadRecord getReadRecord() {
		return readRecord;
	}

	/**
	 * 释放本类
	 */
	@Override
	public void release() {
		initialized = false;
		showableCache.clear();
		System.gc();
	}

	public ReaderStyle getReaderStyle() {
		return readerStyle;
	}

	public List<ChapterInfo> getChapters() {
		return chapters;
	}

	/**
	 * Clamps the index into [0, chapters.size()-1]: with 40 chapters, -3 becomes 0 and 50 becomes
	 * 39. The clamped value is also the cache key, so a request for -1 fills key 0. With an empty
	 * chapters list every index clamps to -1, and cutChapterShowables returns null, so nothing is
	 * cached.
	 */
	protected final void loadChapter(boolean isSync, int chapterIndex) throws Exception {
		int fixChapterIndex1 = chapterIndex <= 0 ? 0 : chapterIndex;
		int fixChapterIndex2 = fixChapterIndex1 >= chapters.size() ? chapters.size() - 1 : fixChapterIndex1;
		if (isSync) {
			ArrayList<YLShowable> showables = cutChapterShowables(fixChapterIndex2);
			if (showables != null) {
				showableCache.put(fixChapterIndex2, showables);
			}
		} else {
			// The worker stores its result into the shared cache when it finishes; failures go to
			// this helper's uncaughtException.
			CutShowableThread cut = new CutShowableThread(fixChapterIndex2);
			cut.setUncaughtExceptionHandler(this);
			cut.start();
		}
	}

	/**
	 * Cuts one chapter off the calling thread. Exceptions are rethrown unchecked, since run cannot
	 * throw checked ones, so they reach the handler set in loadChapter.
	 */
	public class CutShowableThread extends Thread {
		private int chapterIndex;

		public CutShowableThread(int ci) {
			this.chapterIndex = ci;
		}

		@Override
		public void run() {
			try {
				ArrayList<YLShowable> showables = cutChapterShowables(chapterIndex);
				if (showables != null) {
					showableCache.put(chapterIndex, showables);
				}
			} catch (Exception e) {
				if (e instanceof NotCanAutoDownloadException) {
					throw (NotCanAutoDownloadException) e;
				} else {
					throw new RuntimeException(e);
				}
			}
		}
	}

	/**
	 * Logs only failures of cut workers for online books, and logs a download refusal without its
	 * stack trace; all other uncaught exceptions are dropped here.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		if (book.getBookType() == Book.BookType.ONLINE && thread instanceof CutShowableThread) {
			if (ex instanceof NotCanAutoDownloadException) {
				LogUtil.e(logTag, "##################------->" + "子线程抛出了不能下载的异常");
			} else {
				LogUtil.e(logTag, "##################------->", ex);
			}
		}
	}

	/**
	 * Negative indices yield null; an index past the end is clamped to the last chapter before the
	 * subclass fetches its text and parses it into units.
	 */
	private final ArrayList<YLShowable> cutChapterShowables(int chapterIndex) throws Exception {
		if (chapterIndex < 0)
			return null;
		String content = getChapterContent(chapterIndex >= chapters.size() ? chapters.size() - 1 : chapterIndex);
		return parseContent(content);
	}

	/**
	 * The current chapter must be cached; an empty unit list raises a RuntimeException rather than
	 * returning a length.
	 */
	private final String getLastShowableText() {
		String ret = "";
		int curChapterIndex = readRecord.getChapterIndex();
		ArrayList<YLShowable> list = showableCache.get(curChapterIndex);
		int curShowableSize = list.size();
		if (curShowableSize == 0)
			throw new RuntimeException("curShowableSize is zero");
		ret = list.get(curShowableSize - 1).getText();
		return ret;
	}

	private final int getLastShowableLength() {
		return getLastShowableText().length();
	}

	/**
	 * Sums the text lengths of the units, which gives the character count a run of wrapped lines
	 * covers within their source unit.
	 */
	private final int countTextLength(List<YLShowable> list) {
		int ret = 0;
		for (YLShowable y : list)
			ret += y.getText().length();
		return ret;
	}

	/**
	 * Wraps text into lines no wider than viewWidth using the same break rules as buildPageInfo.
	 * The backward layout calls it to recompute where lines fall when laid out from the start of a
	 * unit.
	 */
	private List<YLShowable> splitTextToShowables(String text, int viewWidth, int endShowableIndex) {
		List<YLShowable> ret = new ArrayList<YLShowable>();
		float[] width = new float[] { 1 };
		int pos = 0;
		int startOffset = 0;
		while ((width[0] > 0) && (pos < text.length())) {
			// breakText returns how many characters from pos fit in viewWidth and writes their
			// measured width into width[0]; a zero width ends the loop.
			int count = textPaint.breakText(text, pos, text.length(), true, viewWidth, width);
			if (count <= 0)
				break;

			int lineLength = count;
			int tempPos = pos + count;// 下1位位置
			if (tempPos < text.length()) {
				String oneWord = text.substring(tempPos, tempPos + 1);
				// 下一字符为标点时少取一个字符
				if (oneWord != null && (oneWord.equals("，") || oneWord.equals("。") || oneWord.equals("；")
						|| oneWord.equals("、") || oneWord.equals("！") || oneWord.equals("？") || oneWord.equals("”")
						|| oneWord.equals(".") || oneWord.equals(","))) {
					// One character moves down with the mark, so a line never starts with it; for
					// example, if 20 chars fit and the 21st is "。", the line keeps 19.
					lineLength = count - 1;
				}
				// 行尾落在单词中间时向前回退
				if (oneWord != null && oneWord.toCharArray().length == 1
						&& Utilities.isWordChar(oneWord.toCharArray()[0])) {
					// Steps back over up to 20 word characters before the break, so a word is not
					// split. For example, with "hel|lo" the three letters "hel" move down and the
					// line ends before the word.
					for (int index = 0; (index < 20) && (lineLength > 0); lineLength--) {
						index++;
						String _oneChar = text.substring(tempPos - 1, tempPos);
						if ((_oneChar.toCharArray().length == 1)
								&& (Utilities.isWordChar(_oneChar.toCharArray()[0]))) {
							tempPos -= 1;
						} else {
							break;
						}
					}
				}
			}

			// Example: when 20 chars fit and all 20 are word characters, backtracking reaches 0
			// and the full 20 are taken instead.
			if (lineLength <= 0 && count != 0) {
				lineLength = count;// 如果剪的结束了,这处理一下,避免死循环
			}

			startOffset += lineLength;
			String subLineString = text.substring(pos, pos + lineLength);
			TxtShowable ts = new TxtShowable(subLineString);
			// startOffset and endOffset carry the chapter index and the source unit index.
			// lineIndex and lineCount carry the line's start and end character offsets in that
			// unit. drawHighlights matches highlights on these four values.
			ts.setStartOffset(getReadRecord().getChapterIndex());
			ts.setEndOffset(endShowableIndex);
			ts.setLineIndex(startOffset - lineLength);
			ts.setLineCount(startOffset);
			ret.add(ts);
			pos += lineLength;
		}

		return ret;
	}

	/**
	 * Builds one page from a position. For PREVIOUS, the position is the page end and units are
	 * walked backwards; for CURRENT and NEXT it is the start and units are walked forwards. It
	 * then records both ends, renders the bitmap, draws highlights and queues the neighbouring
	 * chapters for loading.
	 */
	private PageInfo buildPageInfo(int showableIndex, int indexOfShowable, SimpleReaderView.PageIndex pageIndex)
			throws Exception {
		int chapterIndex = readRecord.getChapterIndex();
		if (!showableCache.contains(chapterIndex)) {
			loadChapter(true, chapterIndex);
		}

		// The side given by the caller is stored now; layout finds the other side.
		if (pageIndex == SimpleReaderView.PageIndex.PREVIOUS) {
			endShowableIndex = showableIndex;
			endIndexOfShowable = indexOfShowable;
		} else {
			startShowableIndex = showableIndex;
			startIndexOfShowable = indexOfShowable;
		}

		textPaint = getPaint();
		Paint.FontMetrics fontMetrics = ReaderUtil.getFontMetrics(textPaint);
		// 行高
		float fontHeight = ReaderUtil.getFontHeight(fontMetrics);
		// 行间距
		float extryhSpace = ReaderUtil.getLineHeight(fontMetrics, readerStyle.getLineSpacing());
		// 下边最小范围,如果大于这个位置自动进入下一页绘制
		float minHeightOnRender = readerStyle.getPaddingBottom() - extryhSpace;
		// 宽度
		int prepareDrawWidth = SupperApplication.getScreenWidth()
				- (readerStyle.getPaddingLeft() + readerStyle.getPaddingRight());
		// 第一行的起始位置(默认从上边距+文字距离开始)
		float firstLineY = fontHeight + readerStyle.getPaddingTop();
		float startY = firstLineY;
		PageInfo pi = new PageInfo();
		pi.setLineHeight(extryhSpace);
		pi.setFontLeading(ReaderUtil.getFontLeading(fontMetrics));
		pi.setDrawWidth(prepareDrawWidth);
		pi.setPaddingLeft(readerStyle.getPaddingLeft());
		pi.setPaddingRight(readerStyle.getPaddingRight());
		final int prepareDrawHeight = SupperApplication.getScreenHeight();
		// Each unit's lines are collected in their own list, from the end unit back to unit 0; the
		// lists are appended in reverse at the end, so the page reads top to bottom.
		if (pageIndex == SimpleReaderView.PageIndex.PREVIOUS) {
			ArrayList<ArrayList<YLShowable>> temp = new ArrayList<ArrayList<YLShowable>>();
			ArrayList<YLShowable> oneTemp;
			pageLoop: for (int index = showableIndex; index >= 0; index--) {
				oneTemp = new ArrayList<YLShowable>();
				YLShowable oneShowable = getCurrentShowables().get(index);
				int curType = oneShowable.getType();
				switch (curType) {
				case 1:
					// 文字
					if (index == showableIndex && indexOfShowable <= 0) {
						continue;// 如果是第一个,则跳过
					}
					String text = oneShowable.getText();
					int off = 0;
					// 显示的是结束,只取结束位置之前的文字
					if (index == showableIndex) {
						int length;
						if (indexOfShowable >= text.length()) {
							length = text.length();
						} else {
							length = indexOfShowable;
						}
						String temps = text.substring(0, length);
						off = temps.length() - length;
						text = temps;
					}

					float[] justWidth = new float[] { 1 };
					int pos = 0;
					int _startOffset = off;
					while ((justWidth[0] > 0) && (pos < text.length())) {
						int count = textPaint.breakText(text, pos, text.length(), true,
								prepareDrawWidth, justWidth);
						if (count <= 0) {
							break;
						}

						int lineLength = count;
						int tempPos = pos + count;// 下1位位置
						if (tempPos < text.length()) {
							String oneWord = text.substring(tempPos, tempPos + 1);
							// 下一字符为标点时少取一个字符
							if (oneWord != null && (oneWord.equals("，") || oneWord.equals("。")
									|| oneWord.equals("；") || oneWord.equals("、") || oneWord.equals("！")
									|| oneWord.equals("？") || oneWord.equals("”") || oneWord.equals(".")
									|| oneWord.equals(","))) {
								lineLength = count - 1;
							}
							// 行尾落在单词中间时向前回退
							if (oneWord != null && oneWord.toCharArray().length == 1
									&& Utilities.isWordChar(oneWord.toCharArray()[0])) {
								for (int _index = 0; (_index < 20) && (lineLength > 0); lineLength--) {
									_index++;
									try {
										String _oneChar = text.substring(tempPos - 1, tempPos);
										if ((_oneChar.toCharArray().length == 1)
												&& (Utilities.isWordChar(_oneChar.toCharArray()[0]))) {
											tempPos -= 1;
										} else {
											break;
										}
									} catch (Exception e) {
										e.printStackTrace();
										break;
									}
								}
							}
						}

						if (lineLength <= 0 && count != 0) {
							lineLength = count;// 如果剪的结束了,这处理一下,避免死循环
						}
						_startOffset += lineLength;
						String subLineString = text.substring(pos, pos + lineLength);
						TxtShowable ts1 = new TxtShowable(subLineString);
						ts1.setStartOffset(getReadRecord().getChapterIndex());
						ts1.setEndOffset(index);
						ts1.setLineIndex(_startOffset - lineLength);
						ts1.setLineCount(_startOffset);
						oneTemp.add(ts1);
						startY += extryhSpace;// 行间距
						pos += lineLength;
						if (prepareDrawHeight - startY < minHeightOnRender) {
							int beginIndex = oneTemp.size();
							List<YLShowable> list = splitTextToShowables(text, prepareDrawWidth, index);
							oneTemp.clear();
							int list_len = list.size();
							for (int _index = list_len - beginIndex; _index < list_len; _index++) {
								oneTemp.add(list.get(_index));
							}
							if (oneTemp.size() > 0) {
								oneTemp.remove(0);// 移除第一行,这样就和正文约定的一致(尾不破头)
							}
							startShowableIndex = index;
							int _tempStartIndexPosition = countTextLength(oneTemp);
							startIndexOfShowable = text.length() - _tempStartIndexPosition;
							temp.add(oneTemp);
							pi.setFull(true);
							break pageLoop;
						}
						_startOffset = off + pos;
					} /* while结束 */
					break;
				default:
					// 图片
					if (index == showableIndex && startIndexOfShowable < 0) {// 如果本行处理过,则上移
						continue;
					}

					// Subclasses override getImageBasePath to supply the directory the unit's text
					// is appended to.
					String _imgPath = getImageBasePath() + oneShowable.getText();

					BitmapFactory.Options opt = new BitmapFactory.Options();
					// Only the bounds are decoded, so outHeight is known without loading pixels.
					opt.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(_imgPath, opt);

					oneTemp.add(new ImgShowable(_imgPath));
					float toResetHeight = opt.outHeight;
					// Caps an image at one page's usable height minus 10 px; for example, with a
					// 1920 px page, a 100 px first line and a limit of 10, a 2500 px image counts
					// as 1800.
					if (toResetHeight > prepareDrawHeight - firstLineY - minHeightOnRender) {
						toResetHeight = prepareDrawHeight - firstLineY - minHeightOnRender - 10;
					}
					startY += toResetHeight;
					// 超框,则移除他,保证单元格的完整性
					if (prepareDrawHeight - startY < minHeightOnRender) {
						// The image moves whole to the previous page, and this page starts at
						// (index, 0).
						oneTemp.remove(oneTemp.size() - 1);
						startShowableIndex = index;
						startIndexOfShowable = 0;
						pi.setFull(true);
						break pageLoop;
					}
					break;
				}
				temp.add(oneTemp);
			}
			for (int i = temp.size() - 1; i >= 0; i--) {
				pi.getContent().addAll(temp.get(i));
			}
			notifyTextAppended(pi.getContent(), "prev");
		} else {
			// Walks the current chapter's units from the start position to the end, appending
			// lines directly to the page content.
			pageLoop: for (int index = showableIndex; index < getCurrentShowables().size(); index++) {
				YLShowable oneShowable = getCurrentShowables().get(index);
				int curType = oneShowable.getType();
				switch (curType) {
				case 1:// 类型是文字
					String text = oneShowable.getText();
					int off = 0;
					// 显示的是开始,向下推移
					if (index == showableIndex) {
						if (indexOfShowable >= text.length()) {
							off = text.length();
						} else {
							off = indexOfShowable;
						}
						text = text.substring(off);
					}
					float[] justWidth = new float[] { 1 };
					int pos = 0;
					int _startOffset = off;
					while ((justWidth[0] > 0) && (pos < text.length())) {
						int count = textPaint.breakText(text, pos, text.length(), true,
								prepareDrawWidth, justWidth);
						if (count <= 0) {
							break;
						}
						int lineLength = count;
						int tempPos = pos + count;// 下1位位置
						if (tempPos < text.length()) {
							String oneWord = text.substring(tempPos, tempPos + 1);
							// 下一字符为标点时少取一个字符
							if (oneWord != null && (oneWord.equals("，") || oneWord.equals("。")
									|| oneWord.equals("；") || oneWord.equals("、") || oneWord.equals("！")
									|| oneWord.equals("？") || oneWord.equals("”") || oneWord.equals(".")
									|| oneWord.equals(","))) {
								lineLength = count - 1;
							}
							// 行尾落在单词中间时向前回退
							if (oneWord != null && oneWord.toCharArray().length == 1
									&& Utilities.isWordChar(oneWord.toCharArray()[0])) {
								for (int _index = 0; (_index < 20) && (lineLength > 0); lineLength--) {
									_index++;
									String _oneChar = text.substring(tempPos - 1, tempPos);
									if ((_oneChar.toCharArray().length == 1)
											&& (Utilities.isWordChar(_oneChar.toCharArray()[0]))) {
										tempPos -= 1;
									} else {
										break;
									}
								}
							}
						}

						if (lineLength <= 0 && count != 0) {
							lineLength = count;// 如果剪的结束了,这处理一下,避免死循环
						}
						_startOffset += lineLength;

						String subLineString = text.substring(pos, pos + lineLength);
						TxtShowable ts1 = new TxtShowable(subLineString);
						ts1.setStartOffset(getReadRecord().getChapterIndex());
						ts1.setEndOffset(index);
						ts1.setLineIndex(_startOffset - lineLength);
						ts1.setLineCount(_startOffset);
						pi.getContent().add(ts1);
						startY += extryhSpace;// 行间距
						pos += lineLength;
						// The overflowing line goes back off the page, and the end offset becomes
						// the position in the unit where that line starts. For example, a start of
						// 120 and an overflowing line at pos 50 give an end of 170, where the next
						// page begins.
						if (prepareDrawHeight - startY < minHeightOnRender) {// 超出画面效果范围,则不添加
							pi.getContent().remove(pi.getContent().size() - 1);
							if (index == showableIndex && indexOfShowable > 0) {
								if (pageIndex == SimpleReaderView.PageIndex.CURRENT) {
									endIndexOfShowable = pos - lineLength + indexOfShowable;
								} else if (pageIndex == SimpleReaderView.PageIndex.NEXT) {
									endIndexOfShowable = pos - lineLength + indexOfShowable;
								}

								if (endIndexOfShowable > oneShowable.getText().length()) {
									throw new RuntimeException("--书籍切面出错！--");
								}
							} else {
								endIndexOfShowable = pos - lineLength;
							}
							endShowableIndex = index;
							pi.setFull(true);
							break pageLoop;
						}
						_startOffset = off + pos;
					} /* 表示文字while循环,text长度结束 */
					break;
				default:
					// 图片
					String _imgPath = getImageBasePath() + oneShowable.getText();

					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(_imgPath, opt);

					pi.getContent().add(new ImgShowable(_imgPath));
					float toResetHeight = opt.outHeight;
					if (toResetHeight > prepareDrawHeight - firstLineY - minHeightOnRender) {
						toResetHeight = prepareDrawHeight - firstLineY - minHeightOnRender - 10;
					}
					startY += toResetHeight;
					// 超框,则移除他,保证单元格的完整性
					if (prepareDrawHeight - startY < minHeightOnRender) {
						pi.getContent().remove(pi.getContent().size() - 1);
						// The image is carried whole to the next page; the end offset -1 marks an
						// image unit.
						endShowableIndex = index;
						endIndexOfShowable = -1;
						pi.setFull(true);
						break pageLoop;
					}

					break;
				}
			}
			notifyTextAppended(pi.getContent(), "next");
		}
		// 页面未填满时,位置取到章节的首尾
		if (!pi.isFull()) {
			if (pageIndex == SimpleReaderView.PageIndex.PREVIOUS) {
				startShowableIndex = 0;
				startIndexOfShowable = 0;
			} else {
				endShowableIndex = getCurrentShowables().size() - 1;
				endIndexOfShowable = getLastShowableLength() - 1;
			}
		}

		// Only the start is persisted in readRecord; the end lives in the fields and the position
		// record.
		readRecord.setStartShowableIndex(startShowableIndex);
		readRecord.setStartIndexOfShowable(startIndexOfShowable);
		pi.setHeaderInfo(readRecord.getHeaderInfo());

		// The start pair is passed twice, after the chapter index.
		PageInfoPositionRecord curPpr = new PageInfoPositionRecord(startShowableIndex, startIndexOfShowable,
				endShowableIndex, endIndexOfShowable, readRecord.getChapterIndex(), startShowableIndex,
				startIndexOfShowable);
		lastPositionRecord = curPpr.clone();
		pi.setPositionRecord(curPpr.clone());

		String param = showableIndex + "-" + indexOfShowable + "-" + pageIndex.name();
		LogUtil.e(logTag, "getPageInfo(),param=" + param + ",rr=" + readRecord.toLogString()
				+
				",ppr=" + lastPositionRecord.toStr());
		LogUtil.e(logTag, "getPageInfo(),==============================");
		final int canvasWidth = SupperApplication.getScreenWidth();

		// A new screen-sized RGB_565 bitmap is made for each page and filled white before the
		// theme background is applied.
		Bitmap bitmap = Bitmap.createBitmap(canvasWidth, prepareDrawHeight, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);

		bitmap.eraseColor(Color.WHITE);
		int startX = this.readerStyle.getPaddingLeft();
		// Layout already advanced startY, so it is reset to the first baseline for drawing.
		startY = fontHeight + this.readerStyle.getPaddingTop();

		FontTheme theme = ThemeManager.getTheme(readerStyle.getThemeId());

		Bitmap bitmapBg = null;
		// The background comes from a local file if it exists, otherwise from a resource id above
		// 0, otherwise from the theme's solid color.
		if ((theme.getBgLocalPath() != null) && (IOUtil.fileExist(theme.getBgLocalPath().trim()))) {
			bitmapBg = ImageUtil.getBitmap(theme.getBgLocalPath());
		} else if (theme.getBgRes() > 0)
			bitmapBg = BitmapFactory.decodeResource(context.getResources(), theme.getBgRes());
		else {
			canvas.drawColor(theme.getBgColor());
		}

		if (bitmapBg != null) {
			RectF srcRect = new RectF(0.0F, 0.0F, bitmapBg.getWidth(), bitmapBg.getHeight());
			RectF dstRect = new RectF(0.0F, 0.0F, canvasWidth, prepareDrawHeight);
			Matrix matrix = new Matrix();
			// FILL stretches the background over the whole canvas regardless of aspect ratio; the
			// source bitmap is recycled once drawn.
			matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.FILL);
			try {
				canvas.drawBitmap(bitmapBg, matrix, this.textPaint);
			} catch (Exception e) {
				e.printStackTrace();
			}
			bitmapBg.recycle();
		}

		int infoCount = pi.getContent().size();
		int infoIndex = 0;

		for (int index = 0; index < infoCount; index++) {
			YLShowable showable = pi.getContent().get(index);
			// Records each unit's top (baseline minus font height); drawHighlights places
			// underlines and hit areas from this value.
			showable.setLineSpacing(startY - fontHeight);
			String str = showable.getText();
			// Type 1 is drawn as text at the baseline, converted to traditional characters unless
			// the style is simplified; type 2 is decoded from its path and scaled with CENTER into
			// the padded width.
			if (showable.getType() == 1) {
				if (!readerStyle.isSimplified())
					str = ReaderUtil.convertToTraditional(str);
				canvas.drawText(str, startX, startY, this.textPaint);// 简繁体处理
				startY += extryhSpace;
			} else if (showable.getType() == 2) {
				Bitmap image = loadBitmapFile(showable.getText());
				if (image != null) {
					int imageheight = image.getHeight();
					RectF srcRect = new RectF(0.0F, 0.0F, image.getWidth(), image.getHeight());
					RectF dstRect = new RectF(this.readerStyle.getPaddingLeft(), startY, canvasWidth
							- this.readerStyle.getPaddingRight(), image.getHeight() + startY);
					Matrix matrix = new Matrix();
					// 绘制ＣＥＮＴＥＲ两边自动填白
					matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
					try {
						canvas.drawBitmap(image, matrix, this.textPaint);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						image.recycle();
						System.gc();
					}
					startY += imageheight;
				}
			}

			infoIndex++;

			// Drawing stops at the bottom limit; units left over are only logged.
			if (prepareDrawHeight - startY < minHeightOnRender) {
				if (infoIndex < pi.getContent().size()) {
					LogUtil.e(logTag, "###############(1),tmpIndex=" + infoIndex + " pageInfo.content.size="
							+ pi.getContent().size());
				}

				break;
			}
		}

		float heightLeading = ReaderUtil.getFontLeading(fontMetrics);

		// A highlight failure is printed and the page is still returned.
		try {
			drawHighlights(pi, curPpr, canvas, startX, heightLeading, extryhSpace);
		} catch (Exception e) {
			e.printStackTrace();
		}
		pi.setBitmap(bitmap);
		pi.setFirstPage(isEndOfBook());
		pi.setLastPage(isBeginningOfBook());
		int chaterNext = chapterIndex + 1;// 下一章
		int chaterPre = chapterIndex - 1;// 上一章
		// Neighbouring chapters are cut on worker threads so the next page turn can find them
		// cached.
		if (!showableCache.contains(chaterNext)) {// 如果没有下一章则异步载入
			loadChapter(false, chaterNext);
		}

		if (!showableCache.contains(chaterPre)) {// 如果没有上一章则异步载入
			loadChapter(false, chaterPre);
		}
		return pi;
	}

	/**
	 * Restores all four positions and writes the chapter and start into readRecord; a null record
	 * is ignored.
	 */
	public void applyPositionRecord(PageInfoPositionRecord ppr) {
		if (ppr != null) {
			lastPositionRecord = ppr.clone();

			startShowableIndex = ppr.getStartShowableIndex();
			startIndexOfShowable = ppr.getStartIndexOfShowable();
			endShowableIndex = ppr.getEndShowableIndex();
			endIndexOfShowable = ppr.getEndIndexOfShowable();

			getReadRecord().setChapterIndex(ppr.getChapterIndex());
			getReadRecord().setStartShowableIndex(startShowableIndex);
			getReadRecord().setStartIndexOfShowable(startIndexOfShowable);
		}
	}

	public PageInfoPositionRecord getLastPositionRecord() {
		return lastPositionRecord;
	}

	/**
	 * Underlines every stored highlight that overlaps this page, works out each line's x-span by
	 * measuring text prefixes with textPaint, and registers a hit area in pi for each span.
	 * Records with actionType -1 are skipped.
	 */
	private void drawHighlights(PageInfo pi, PageInfoPositionRecord v, Canvas canvas, int startX,
			float heightLeading, float extryhSpace) throws Exception {

		ArrayList<PageInfoPositionRecord> tempList = new ArrayList<PageInfoPositionRecord>(highlightRecords.values());
		int infoCount = pi.getContent().size();
		if (tempList.size() > 0) {
			for (PageInfoPositionRecord ppr : tempList) {
				if (ppr != null && ppr.getActionType() != -1) {
					if (ppr.getChapterIndex() == v.getChapterIndex()) {
						// Unit-range overlap test: page units 10–14 and highlight units 12–20
						// overlap, so this page's lines are scanned.
						if (ppr.getEndShowableIndex() >= v.getStartShowableIndex()
								&& ppr.getStartShowableIndex() <= v.getEndShowableIndex()) {
							for (int i = 0; i < infoCount; i++) {
								YLShowable ys = pi.getContent().get(i);
								if (ys.getStartOffset() == ppr.getChapterIndex()) {
									if (ys.getEndOffset() >= ppr.getStartShowableIndex()
											&& ys.getEndOffset() <= ppr.getEndShowableIndex()) {
										if (ys.getType() == 1 || ys.getType() == 2) {
											if (ys.getText().trim().length() != 0) {
												float finalStartX = 0;
												float finalEndX = 0;
												boolean goToBreak = false;
												// Underline y is the line top plus font leading,
												// pushed 3 px lower.
												float startY = ys.getLineSpacing() + heightLeading + 3;// 下推3个像素
												boolean needDrawNoteTag = false;
												String tempString = ys.getText();

												if ((ys.getEndOffset() == ppr.getStartShowableIndex())
														&& ys.getEndOffset() == ppr.getEndShowableIndex()) {
													// 起止位置在同一个显示单元内
													if (ppr.getStartIndexOfShowable() > ys.getLineCount()
															|| ppr.getEndIndexOfShowable() < ys.getLineIndex()) {
														continue;
													} else if (ppr.getStartIndexOfShowable() >= ys.getLineIndex()
															&& ppr.getEndIndexOfShowable() <= ys.getLineCount()) {
														String tempString1 = tempString.substring(0,
																ppr.getStartIndexOfShowable() - ys.getLineIndex());
														float textWidth = textPaint.measureText(tempString1);
														finalStartX = startX + textWidth;

														String tempString2 = tempString.substring(0,
																ppr.getEndIndexOfShowable() - ys.getLineIndex());
														textWidth = textPaint.measureText(tempString2);
														finalEndX = startX + textWidth;
														goToBreak = true;
														needDrawNoteTag = true;
													} else if (ppr.getEndIndexOfShowable() >= ys.getLineCount()) {// 如果尾直接大于等于,则直接画到本行完结
														if (ppr.getStartIndexOfShowable() >= ys.getLineIndex()) {
															String tempString1 = tempString.substring(0,
																	ppr.getStartIndexOfShowable() - ys.getLineIndex());
															float textWidth = textPaint.measureText(tempString1);
															finalStartX = startX + textWidth;
														} else {
															finalStartX = startX;
														}
														String tempString2 = tempString.substring(0, tempString
																.length());
														float textWidth = textPaint.measureText(tempString2);
														finalEndX = startX + textWidth;
														goToBreak = false;
													} else if (ppr.getEndIndexOfShowable() < ys.getLineCount()) {
														finalStartX = startX;
														int offcut = ys.getLineCount()
																- ppr.getEndIndexOfShowable();
														int realTextLen = tempString.length() - offcut;
														String tempString2 = tempString.substring(0, realTextLen);
														float textWidth = textPaint.measureText(tempString2);
														finalEndX = startX + textWidth;
														goToBreak = true;
														needDrawNoteTag = true;
													}
												}

												// 起始所在的显示单元
												else if (ys.getEndOffset() == ppr.getStartShowableIndex()) {
													if (ppr.getStartIndexOfShowable() > ys.getLineCount()) {
														continue;
													} else if (ppr.getStartIndexOfShowable() >= ys.getLineIndex()) {
														int offcut = ppr.getStartIndexOfShowable() - ys.getLineIndex();
														int realTextLen = offcut;
														String tempString1 = tempString.substring(0, realTextLen);
														float textWidth = textPaint.measureText(tempString1);
														finalStartX = startX + textWidth;

														String tempString2 = tempString.substring(realTextLen);
														textWidth = textPaint.measureText(tempString2);
														finalEndX = finalStartX + textWidth;

														goToBreak = false;
													} else {
														String tempString2 = tempString.substring(0, tempString
																.length());
														float textWidth = textPaint.measureText(tempString2);
														finalStartX = startX;
														finalEndX = finalStartX + textWidth;
														goToBreak = false;
													}
												}

												// 结束所在的显示单元
												else if (ys.getEndOffset() == ppr.getEndShowableIndex()) {
													if (ppr.getEndIndexOfShowable() < ys.getLineIndex()) {
														continue;
													} else if (ppr.getEndIndexOfShowable() >= ys.getLineCount()) {
														finalStartX = startX;
														String tempString2 = tempString.substring(0, tempString
																.length());
														float textWidth = textPaint.measureText(tempString2);
														finalEndX = startX + textWidth;
														goToBreak = false;
													} else if (ppr.getEndIndexOfShowable() < ys.getLineCount()) {
														finalStartX = startX;
														int offcut = ys.getLineCount()
																- ppr.getEndIndexOfShowable();
														int realTextLen = tempString.length() - offcut;
														String tempString2 = tempString.substring(0, realTextLen);
														float textWidth = textPaint.measureText(tempString2);
														finalEndX = startX + textWidth;
														goToBreak = true;
														needDrawNoteTag = true;
													}

												}

												// 中间的显示单元,整行画线
												else {
													String tempString2 = tempString.substring(0, tempString.length());
													float textWidth = textPaint.measureText(tempString2);
													finalStartX = startX;
													finalEndX = finalStartX + textWidth;
													goToBreak = false;
												}
												// Both coordinates stay 0 when no case applied, so
												// nothing is drawn for this line.
												if (finalStartX != 0 && finalEndX != 0) {
													// 如果是同一个位置的未尾,则标识标签
													needDrawNoteTag = ppr.getActionType() == PageInfoPositionRecord.ACTION_TYPE_NOTES && needDrawNoteTag;
													canvas.drawLine(finalStartX, startY, finalEndX, startY,
															getHighlightPaint());
													pi.addHighXYPosition(new HighXYPosition(finalStartX, finalEndX, ys
															.getLineSpacing(), ys.getLineSpacing() + extryhSpace, ppr,
															false));
													if (needDrawNoteTag) {
														Bitmap noteBitmap = null;
														try {
															noteBitmap = BitmapFactory.decodeResource(this.context
																	.getResources(), R.drawable.ic_note_tag);
															if (noteBitmap != null) {
																// The tag sits 15 px left of and 5 px above the
																// underline's end, and is pulled left so it does not
																// cross the screen edge.
																float newStartX = finalEndX - 15;
																float newStartY = startY - 5;
																if (newStartX + noteBitmap.getWidth() > SupperApplication
																		.getScreenWidth()) {
																	newStartX = SupperApplication.getScreenWidth()
																			- noteBitmap.getWidth();
																}
																canvas.drawBitmap(noteBitmap, newStartX, newStartY,
																		null);
																pi.addHighXYPosition(new HighXYPosition(newStartX,
																		newStartX + noteBitmap.getWidth(), newStartY,
																		newStartY + noteBitmap.getHeight(), ppr, true));
															}
														} catch (Exception e) {
														} finally {
															if (noteBitmap != null) {
																noteBitmap.recycle();
															}
														}
													}

													// Stops scanning lines for this record once its
													// final line is drawn.
													if (goToBreak) {
														break;
													}
												}

											} /* 文本不为空 */
										} /* 文本与图片类型才处理 */
									}
								}
							} /* for(i) */

						}
					}
				}
			}
		}
	}

	/**
	 * One paint shared by all instances, built on first use with a 3 px stroke.
	 */
	private Paint getHighlightPaint() {
		if (highlightPaint != null) {
			return highlightPaint;
		} else {
			highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			highlightPaint.setAntiAlias(true);
			highlightPaint.setColor(highlightColor);// 高亮色
			highlightPaint.setStrokeWidth(3);

			return highlightPaint;
		}
	}

	/**
	 * Records are keyed by rid, so a repeated rid replaces the earlier record and keeps its
	 * original insertion position; null or empty lists are ignored. The map is static, so every
	 * helper draws these records.
	 */
	public static void addHighlightRecords(List<PageInfoPositionRecord> ppr) {
		if (ppr != null && ppr.size() != 0) {
			for (PageInfoPositionRecord _p : ppr) {
				highlightRecords.put(_p.getRid(), _p);
			}
		}
	}

	public static void addHighlightRecord(PageInfoPositionRecord ppr) {
		if (ppr != null) {
			highlightRecords.put(ppr.getRid(), ppr);
		}

	}

	public static void removeHighlightRecord(String rid) {
		highlightRecords.remove(rid);
	}

	public static void clearHighlightRecords() {
		highlightRecords.clear();
	}

	public static int getHighlightRecordCount() {
		return highlightRecords.size();
	}

	public String getImageBasePath() {
		// 图片路径前缀,默认为空,由子类重写
		return null;
	}

	/**
	 * The current chapter index must be a valid index into chapters; a null entry yields "unknow".
	 */
	public String getChapterTitle() {
		String ret = "unknow";
		int chapterIndex = getReadRecord().getChapterIndex();
		ChapterInfo info = chapters.get(chapterIndex);
		if (info != null) {
			ret = info.getTitle();
		}
		return ret;
	}

	private void notifyTextAppended(ArrayList<YLShowable> noAppendableList, String type) {

	}

	/**
	 * Decodes through the file's descriptor with a 16 KB temp buffer at full size; returns null
	 * for a missing file or any failure, and closes the stream in every case.
	 */
	private static Bitmap loadBitmapFile(String path) {
		FileInputStream stream = null;
		try {
			File file = new File(path);
			if (!file.exists()) {
				return null;
			}
			stream = new FileInputStream(new File(path));
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inDither = false;
			opt.inPurgeable = true;
			opt.inTempStorage = new byte[16384];
			opt.inSampleSize = 1;
			return BitmapFactory.decodeFileDescriptor(stream.getFD(), null, opt);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null)
				try {
					stream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return null;
	}

	/**
	 * Returns null while the current chapter is not cached; buildPageInfo loads it first.
	 */
	public ArrayList<YLShowable> getCurrentShowables() {
		int chapterIndex = readRecord.getChapterIndex();
		return showableCache.get(chapterIndex);
	}

	public int getStartShowableIndex() {
		return startShowableIndex;
	}

	public int getStartIndexOfShowable() {
		return startIndexOfShowable;
	}

	public int getEndShowableIndex() {
		return endShowableIndex;
	}

	public int getEndIndexOfShowable() {
		return endIndexOfShowable;
	}

	private static Bitmap scaleBitmap(Bitmap bitmap, float targetWidth, float targetHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(targetWidth / width, targetHeight / height);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	/**
	 * Rows that do not start with a single full-width space are trimmed and given the two-space
	 * indent; rows that already start with one are kept as they are.
	 */
	protected final void appendTxtShowable(ArrayList<YLShowable> list, String row) {
		if (!(row.startsWith(singleIndent))) {
			row = paragraphIndentFallback + row.trim();
		}
		TxtShowable textShowable = new TxtShowable(row);
		list.add(textShowable);
	}

	/**
	 * Receives an index already clamped to [0, chapters.size()-1] by cutChapterShowables.
	 */
	public abstract String getChapterContent(int index) throws Exception;

	/**
	 * The returned list is cached per chapter. Units of type 1 are wrapped as text; other types
	 * are treated as image paths relative to getImageBasePath.
	 */
	public abstract ArrayList<YLShowable> parseContent(String content) throws Exception;

}
