/*
 * Describes one book as both an ItemData and a row of the ORMLite table "_book", carrying catalog
 * data, download and reading state, and where the book came from. Besides plain accessors, it
 * builds a hand-written parameterized insert whose column list and argument array must stay in
 * step. It also works out the book's type from its stored format, its URLs and its serial status.
 * getBookFormat fills bookFormat lazily, so reading the format can change the object. bookFrom
 * codes sort books into an imported group or a downloaded group.
 */
package com.pelverix.model;

import android.text.TextUtils;

import com.core.sdk.utils.IOUtil;
import com.pelverix.adapter.ItemData;
import com.pelverix.adapter.ItemDataType;
import com.pelverix.http.HttpService;
import com.pelverix.util.StringUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

@DatabaseTable(tableName = "_book")
public class Book implements ItemData, Serializable {
	/** 从普通下载升级过来的老版本的图书 */
	public static final int OLD_TO_NEW_DOWNLOAD = 1000 * 10;
	/** 从导入书籍升级过来的老版本的图书 */
	public static final int OLD_TO_NEW_IMPORTED = 1000 * 10 + 3;

	/**
	 * Fixed serialization id. Changing it breaks reading books serialized earlier.
	 */
	private static final long serialVersionUID = 1L;
	// 书籍ID
	@DatabaseField(columnName = "bookID", id = true)
	private String bookID;

	@DatabaseField(columnName = "oldBookFileName")
	private String oldBookFileName;

	// 图书组ID
	@DatabaseField(columnName = "groupId")
	private int groupId = 0;
	// md5 ID
	@DatabaseField(columnName = "md5BookId")
	private String md5BookId;
	// 图书来源
	@DatabaseField(columnName = "bookFrom")
	private int bookFrom = 1;
	// 是否已经上传到图书服务器
	@DatabaseField(columnName = "upload_to_server")
	private boolean uploadToServer = false;
	// 下载时间
	@DatabaseField(columnName = "downloadTime")
	private long downloadTime = 0l;
	// 上次阅读时间
	private long lastReadTime = 0l;
	// 书籍下载状态
	@DatabaseField(columnName = "downloadStatus", defaultValue = "0")
	private int downloadStatus = 0;
	// 进度索引
	private int progressIndex = 0;
	// （从老版本 升级到新版本图书是否丢失）
	private boolean isLossed = false;
	// 临时导入文件路径
	@DatabaseField(columnName = "tmpImportFilePath")
	private String tmpImportFilePath = null;
	// 书籍标题
	@DatabaseField(columnName = "bookTitle")
	private String bookTitle;
	// 书籍Key2
	@DatabaseField(columnName = "bookKey2")
	private String bookKey2;
	// 书籍作者
	@DatabaseField(columnName = "bookAuthor")
	private String bookAuthor;

	// 章节
	private ArrayList<HashMap<String, String>> bookChapter;
	// 字数
	@DatabaseField(columnName = "bookWords", defaultValue = "0")
	private int bookWords;
	// 书籍评分
	@DatabaseField(columnName = "bookScore")
	private float bookScore;
	// 封面URL
	@DatabaseField(columnName = "bookCoverURL")
	private String bookCoverURL;
	// 电子书封面URL
	@DatabaseField(columnName = "ebookCoverURL")
	private String ebookCoverURL;
	// 图书URL
	@DatabaseField(columnName = "bookURL")
	private String bookURL;
	// 电子书URL
	@DatabaseField(columnName = "ebookURL")
	private String ebookURL;
	// 内容分级
	@DatabaseField(columnName = "contentRating")
	private int contentRating;
	// 书籍描述
	@DatabaseField(columnName = "bookDesc")
	private String bookDesc;
	// 上传书籍的用户名
	@DatabaseField(columnName = "bookUploadedUserName")
	private String bookUploadedUserName;
	// 书籍格式
	@DatabaseField(columnName = "bookFormat")
	private String bookFormat;
	// 书籍状态
	@DatabaseField(columnName = "bookStatus")
	private int bookStatus;
	// 连载状态(101 连载, 102 完结, 0 完本, 51 短文)
	@DatabaseField(columnName = "writestatus", defaultValue = "0")
	private int writestatus;
	// 书籍大小
	@DatabaseField(columnName = "bookSize")
	private int bookSize;
	// 平均评分
	@DatabaseField(columnName = "bookAverageRating")
	private int bookAverageRating;
	// 主要分类
	@DatabaseField(columnName = "primaryCategory")
	private String primaryCategory;
	// 原始文件名
	@DatabaseField(columnName = "bookOriginalFileName")
	private String bookOriginalFileName;
	// 发行日期
	@DatabaseField(columnName = "bookPublishedDate")
	private String bookPublishedDate;
	// 书籍修改日期
	@DatabaseField(columnName = "bookLastUpdateDate")
	private String bookLastUpdateDate;
	// 书籍最后加载时间
	@DatabaseField(columnName = "lastLoadedTime")
	private String lastLoadedTime;
	// 最后读的章节
	@DatabaseField(columnName = "lastReadingChapter")
	private int lastReadingChapter;
	// 书籍语言
	@DatabaseField(columnName = "booklanguage")
	private String booklanguage;
	// 销售状态
	@DatabaseField(columnName = "purchaseFlag", defaultValue = "0")
	private int purchaseFlag;
	// 最后更新章节索引
	@DatabaseField(columnName = "last_update_chapter_order", defaultValue = "-1")
	private int lastUpdateChapterOrder;
	// 章节列表
	private ArrayList<HashMap<String, String>> opfchapter;

	/**
	 * Builds an insert for 16 columns with 16 "?" placeholders, so values are bound rather than
	 * spliced into the SQL. The column order here must match the index order in
	 * gennerInsertSqlArgs one for one. Adding a column means raising both counts and appending at
	 * the same position in both methods.
	 */
	public String gennerInsertSql() {
		StringBuffer sb = new StringBuffer();
		sb.append("insert into _book(");
		sb.append("bookID");
		sb.append(",groupId");
		sb.append(",md5BookId");
		sb.append(",bookFrom");
		sb.append(",bookTitle");
		sb.append(",bookAuthor");
		sb.append(",bookScore");
		sb.append(",bookURL");
		sb.append(",bookCoverURL");
		sb.append(",bookFormat");
		sb.append(",bookStatus");
		sb.append(",bookSize");
		sb.append(",bookAverageRating");
		sb.append(",lastReadingChapter");
		sb.append(",downloadTime");
		sb.append(",downloadStatus");
		sb.append(")");
		sb.append("  values(");
		// Emits "?" for the first index and ",?" for each later one, giving exactly 16 marks with
		// no trailing comma.
		for (int i = 0; i < 16; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Turns each value into a string in the insert's column order. Numbers are converted by
	 * concatenation, so a score of 4.5f becomes "4.5", while null strings stay null. Index 9 goes
	 * through getBookFormat, which may derive and store a format as a side effect.
	 */
	public String[] gennerInsertSqlArgs() {
		String[] result = new String[16];
		result[0] = getBookID();
		result[1] = getGroupId() + "";
		result[2] = getMd5BookId();
		result[3] = getBookFrom() + "";
		result[4] = getBookTitle();
		result[5] = getBookAuthor();
		result[6] = getBookScore() + "";
		result[7] = getBookURL();
		result[8] = getBookCoverURL();
		result[9] = getBookFormat();
		result[10] = getBookStatus() + "";
		result[11] = getBookSize() + "";
		result[12] = getBookAverageRating() + "";
		result[13] = getLastReadingChapter() + "";
		result[14] = getDownloadTime() + "";
		result[15] = getDownloadStatus() + "";
		return result;
	}

	public long getLastReadTime() {
		return lastReadTime;
	}

	public void setLastReadTime(long lastReadTime) {
		this.lastReadTime = lastReadTime;
	}

	public long getDownloadTime() {
		return downloadTime;
	}

	public void setDownloadTime(long downloadTime) {
		this.downloadTime = downloadTime;
	}

	public boolean isUploadToServer() {
		return uploadToServer;
	}

	public void setUploadToServer(boolean uploadToServer) {
		this.uploadToServer = uploadToServer;
	}

	public int getContentRating() {
		return contentRating;
	}

	public void setContentRating(int contentRating) {
		this.contentRating = contentRating;
	}

	public String getBookID() {
		return bookID;
	}

	public void setBookID(String bookID) {
		this.bookID = bookID;
	}

	public String getBookTitle() {
		return bookTitle;
	}

	public void setBookTitle(String bookTitle) {
		this.bookTitle = bookTitle;
	}

	public String getBookDesc() {
		return bookDesc;
	}

	public void setBookDesc(String bookDesc) {
		this.bookDesc = bookDesc;
	}

	public String getBookAuthor() {
		return bookAuthor;
	}

	public void setBookAuthor(String bookAuthor) {
		this.bookAuthor = bookAuthor;
	}

	public String getBooklanguage() {
		return booklanguage;
	}

	public void setBooklanguage(String booklanguage) {
		this.booklanguage = booklanguage;
	}

	public float getBookScore() {
		return bookScore;
	}

	public void setBookScore(float bookScore) {
		this.bookScore = bookScore;
	}

	public String getBookCoverURL() {
		return bookCoverURL;
	}

	public void setBookCoverURL(String bookCoverURL) {
		this.bookCoverURL = bookCoverURL;
	}

	public String getEbookCoverURL() {
		return ebookCoverURL;
	}

	public void setEbookCoverURL(String ebookCoverURL) {
		this.ebookCoverURL = ebookCoverURL;
	}

	public String getBookURL() {
		return bookURL;
	}

	public void setBookURL(String bookURL) {
		this.bookURL = bookURL;
	}

	public String getEbookURL() {
		return ebookURL;
	}

	public void setEbookURL(String ebookURL) {
		this.ebookURL = ebookURL;
	}

	public String getBookOriginalFileName() {
		return bookOriginalFileName;
	}

	public void setBookOriginalFileName(String bookOriginalFileName) {
		this.bookOriginalFileName = bookOriginalFileName;
	}

	public String getBookUploadedUserName() {
		return bookUploadedUserName;
	}

	public void setBookUploadedUserName(String bookUploadedUserName) {
		this.bookUploadedUserName = bookUploadedUserName;
	}

	public String getBookFormat() {

		// The format is derived only when the stored one is null or empty. bookURL is tried first,
		// then ebookURL if the first gave UNKNOW, and the result is stored lowercased, so ONLINE
		// becomes "online". A book with writestatus 101 therefore gets "online" whatever its URL.
		// If both attempts give UNKNOW, the stored value is left as it was and returned.
		if (TextUtils.isEmpty(bookFormat)) {
			BookType type = getBookTypeByBookURL(getBookURL());
			if (type == BookType.UNKNOW) {
				type = getBookTypeByBookURL(getEbookURL());
			}
			if (type != BookType.UNKNOW) {
				bookFormat = StringUtil.toLowerSafe(type.name());
			}
		}

		return bookFormat;
	}

	public void setBookFormat(String bookFormat) {
		// Non-null input is trimmed and lowercased, so " PDF " is stored as "pdf". Null stays
		// null.
		this.bookFormat = bookFormat == null ? bookFormat
				: StringUtil.toLowerSafe(bookFormat.trim());
	}

	public int getBookStatus() {
		return bookStatus;
	}

	public void setBookStatus(int bookStatus) {
		this.bookStatus = bookStatus;
	}

	public int getBookSize() {
		return bookSize;
	}

	public void setBookSize(int bookSize) {
		this.bookSize = bookSize;
	}

	public int getBookAverageRating() {
		return bookAverageRating;
	}

	public void setBookAverageRating(int bookAverageRating) {
		this.bookAverageRating = bookAverageRating;
	}

	public String getPrimaryCategory() {
		return primaryCategory;
	}

	public void setPrimaryCategory(String primaryCategory) {
		this.primaryCategory = primaryCategory;
	}

	public String getBookPublishedDate() {
		return bookPublishedDate;
	}

	public void setBookPublishedDate(String bookPublishedDate) {
		this.bookPublishedDate = bookPublishedDate;
	}

	public String getBookLastUpdateDate() {
		return bookLastUpdateDate;
	}

	public void setBookLastUpdateDate(String bookLastUpdateDate) {
		this.bookLastUpdateDate = bookLastUpdateDate;
	}

	public String getLastLoadedTime() {
		return lastLoadedTime;
	}

	public void setLastLoadedTime(String lastLoadedTime) {
		this.lastLoadedTime = lastLoadedTime;
	}

	public int getLastReadingChapter() {
		return lastReadingChapter;
	}

	public void setLastReadingChapter(int lastReadingChapter) {
		this.lastReadingChapter = lastReadingChapter;
	}

	public int getBookFrom() {
		return bookFrom;
	}

	public void setBookFrom(int bookFrom) {
		this.bookFrom = bookFrom;
	}

	public String getMd5BookId() {
		return md5BookId;
	}

	public void setMd5BookId(String md5BookId) {
		this.md5BookId = md5BookId;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGenericBookCoverURL() throws Exception {
		// Passes the raw cover URL to HttpService.resolveRandomHostUrl and returns its result. Any
		// exception from that call reaches the caller.
		String url = bookCoverURL;
		return HttpService.resolveRandomHostUrl(url);
	}

	public void setProgressIndex(int progressIndex) {
		this.progressIndex = progressIndex;
	}

	public int getProgressIndex() {
		return progressIndex;
	}

	public ArrayList<HashMap<String, String>> getBookChapter() {
		return bookChapter;
	}

	public void setBookChapter(ArrayList<HashMap<String, String>> bookChapter) {
		this.bookChapter = bookChapter;
	}

	public ArrayList<HashMap<String, String>> getOpfchapter() {
		return opfchapter;
	}

	public void setOpfchapter(ArrayList<HashMap<String, String>> opfchapter) {
		this.opfchapter = opfchapter;
	}

	public BookType getBookType() {
		String fileSuffix = null;
		// The source is picked in order: the format (which getBookFormat may derive from the
		// URLs), then the file suffix of bookURL, then the suffix of ebookCoverURL. An empty but
		// non-null format still wins here and gives UNKNOW unless the status rule or the ID rule
		// applies.
		if (getBookFormat() != null) {
			fileSuffix = getBookFormat();
		} else if (getBookURL() != null) {
			fileSuffix = IOUtil.getFileSuffix(getBookURL());
		} else if (getEbookCoverURL() != null) {
			fileSuffix = IOUtil.getFileSuffix(getEbookCoverURL());
		}
		return getBookTypeByBookURL(fileSuffix);
	}

	// 根据书籍URL 返回图书类型
	public BookType getBookTypeByBookURL(String bookURL) {
		// Rules apply in order. Serial statuses 101 and 102 give ONLINE. Next, a bookID equal to
		// the stored bookURL field (not the argument) gives ONLINE, and then a null argument gives
		// UNKNOW. Otherwise the lowercased argument is searched for "txt", "pdf", "epub" and
		// "online" in that order, and the first hit decides. These are substring tests, not suffix
		// checks, so ".../txtbooks/a.pdf" gives TXT while "a.PDF" gives PDF.
		BookType result = BookType.UNKNOW;
		if (getWritestatus() == 101 || getWritestatus() == 102) {
			result = BookType.ONLINE;
		} else if (this.bookID != null && bookID.equals(getBookURL())) {
			result = BookType.ONLINE;
		} else if (bookURL == null) {
			result = BookType.UNKNOW;
		} else {
			String tmp = StringUtil.toLowerSafe(bookURL).trim();
			int idx = tmp.indexOf("txt");
			if (idx >= 0) {
				result = BookType.TXT;
			} else {
				idx = tmp.indexOf("pdf");
				if (idx >= 0) {
					result = BookType.PDF;
				}else{
					idx = tmp.indexOf("epub");
					if(idx>=0){
						result=BookType.EPUB;
					}else{
						idx = tmp.indexOf("online");
						if(idx>=0){
							result=BookType.ONLINE;
						}
					}
				}
			}
		}

		return result;
	}

	public boolean isImportedBook() {
		// Imported sources are bookFrom 2, 3, 4 and OLD_TO_NEW_IMPORTED (10003). The download set
		// below is 0, 1 and OLD_TO_NEW_DOWNLOAD (10000). The two sets do not overlap, and any
		// other code counts as neither. A new Book has bookFrom 1, so it counts as downloaded.
		return this.bookFrom == 4 || this.bookFrom == 2
				|| this.bookFrom == 3 || this.bookFrom == Book.OLD_TO_NEW_IMPORTED;
	}

	public boolean isDownloadBook() {
		return this.bookFrom == 0
				|| this.bookFrom == 1
				|| this.bookFrom == Book.OLD_TO_NEW_DOWNLOAD;
	}

	@Override
	public ItemDataType getItemDataType() {
		// Marks this item as a book for code that handles ItemData.
		return ItemDataType.BOOK;
	}

	public boolean isLossedByOld() {
		// isLossed has no table column, so a book loaded from the database starts with this flag
		// false.
		return isLossed;
	}

	public void setLossedByOld(boolean isLossed) {
		this.isLossed = isLossed;
	}

	public String getTmpImportFilePath() {
		return tmpImportFilePath;
	}

	public void setTmpImportFilePath(String tmpImportFilePath) {
		this.tmpImportFilePath = tmpImportFilePath;
	}

	public static enum BookType {
		/**
		 * UNKNOW is the fallback when no rule matches. ONLINE covers serials, a bookID equal to
		 * bookURL, and sources containing "online".
		 */
		TXT, PDF, EPUB, UNKNOW, ONLINE
	}

	public int getWritestatus() {
		return writestatus;
	}

	public void setWritestatus(int writestatus) {
		this.writestatus = writestatus;
	}

	public int getPurchaseFlag() {
		return purchaseFlag;
	}

	public void setPurchaseFlag(int purchaseFlag) {
		this.purchaseFlag = purchaseFlag;
	}

	public int getBookWords() {
		return bookWords;
	}

	public void setBookWords(int bookWords) {
		this.bookWords = bookWords;
	}

	public int getLastUpdateChapterOrder() {
		return lastUpdateChapterOrder;
	}

	public void setLastUpdateChapterOrder(int lastUpdateChapterOrder) {
		this.lastUpdateChapterOrder = lastUpdateChapterOrder;
	}

	public String getWriteStatusText() {
		// Maps the status codes listed at the field to their labels. Any other code falls back to
		// its number as text, so 7 gives "7".
		return writestatus == 101 ? "连载" : writestatus == 102 ? "完结"
				: writestatus == 0 ? "完本"
						: writestatus == 51 ? "短文" : writestatus + "";
	}

	public static long getSerialVersionUID() {
		// Exposes the static serialization id so callers can compare versions.
		return serialVersionUID;
	}

	public String getBookKey2() {
		return bookKey2;
	}

	public void setBookKey2(String bookKey2) {
		this.bookKey2 = bookKey2;
	}

	public String getOldBookFileName() {
		return oldBookFileName;
	}

	public void setOldBookFileName(String oldBookFileName) {
		this.oldBookFileName = oldBookFileName;
	}
}
