/*
 * Migrates books from the previous app's storage into the current shelf database once per app
 * version, then reports progress and a summary. importOldBooks compares the version code saved in
 * the import-path file with the current one and decides whether to run. importBooksByGroup
 * collects the ungrouped books, plus each old category under a newly created BookGroup, and feeds
 * each list to importBookList. importBookList resolves each file, converts it with toLocalBook,
 * applies version-specific cleanup and saves it. reportImportProgress and addLostBook update the
 * shared counters and the lost-book map that getReport turns into text, and progress messages go
 * to the Handler given at construction.
 */
package com.pelverix.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NumberUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.db.BookGroupDao;
import com.pelverix.db.ChapterInfoDao;
import com.pelverix.model.BookGroup;
import com.pelverix.oldinfo.Book;
import com.pelverix.oldinfo.BookListProvider;
import com.pelverix.oldinfo.BookOperator;
import com.pelverix.oldinfo.Category;
import com.pelverix.oldinfo.NetBookInfo;
import com.pelverix.service.SettingService;
import com.pelverix.util.PathUtil;
import com.pelverix.util.StringUtil;
import com.pelverix.util.old.Utilities;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 加载旧版本的书籍信息
 */
public class LoadOldInfoTask extends BaseRoboAsyncTask
{

	/**
	 * startTime is taken here rather than when doWork begins, so the durations in the log and in
	 * getReport include any wait before the task runs; the handler is kept because
	 * reportImportProgress sends through this field.
	 */
	public LoadOldInfoTask(Context context, Handler handler)
	{
		super(context, handler);
		this.handler = handler;
		this.startTime = System.currentTimeMillis();
	}

	@Override
	public Object doWork() throws Exception
	{
		return importOldBooks();
	}

	private static final String logTag = LoadOldInfoTask.class.getSimpleName();
	/**
	 * Trimmed contents of the version file from the previous run. It stays null when that file is
	 * missing or empty, and importBookList then skips its version-specific cleanup.
	 */
	String savedVersion = null;

	public int getImportedCount()
	{
		return importedCount;
	}

	BookOperator bookOperator = null;

	private int importedCount = 0;//完成的书籍总数，包括已经导入过的
	private int totalCount = 0;//总计的书籍总数（旧数据库）

	private final long startTime;
	/**
	 * Zero until importOldBooks finishes; getReport uses the current time while it is still zero.
	 */
	private long endTime = 0;

	private StringBuffer groupLog = new StringBuffer();
	/**
	 * Books that could not be imported, keyed by failure code, '_' and the old book id. A book
	 * that fails twice with the same code and id keeps a single entry.
	 */
	private HashMap<String, Book> lostBooks = new HashMap<String, Book>();

	private Handler handler = null;

	/**
	 * 启动从旧版本导入数据,包括版本信息、书籍信息
	 *
	 * @return 返回true:导入成功；false，检测到不需要导入旧版本
	 * @throws Exception
	 */
	public Boolean importOldBooks() throws Exception
	{

		// Only the counters are reset; groupLog and lostBooks keep their contents, so a second
		// call on the same instance appends to the earlier report data.
		importedCount = 0;
		totalCount = 0;
		bookOperator = BookOperator.getBookOperatorInstance(getContext());
		String importPath = PathUtil.getImportPath();//save version log
		File versionFile = new File(importPath);
		int currentVersionCode = SettingService.getVersionCode();
		// A stored code of 0 counts as unset, and the code is then taken from
		// SettingService.getVersionCodeOf for this context.
		if (currentVersionCode == 0)
		{
			currentVersionCode = SettingService.getVersionCodeOf(getContext());
		}
		String currentVersion = String.valueOf(currentVersionCode);

		// A missing or empty version file means no import was ever recorded, so the import runs
		// straight away.
		if (versionFile.exists() && versionFile.length() > 0)
		{
			//保存的版本号
			savedVersion = IOUtil.getFileForText(versionFile.getAbsolutePath());
			savedVersion = savedVersion.trim();
			//如果发现已经导入过了，则不再导入
			if (currentVersion.equals(savedVersion))
			{
				return false;
			}

			//版本变更时清空章节信息
			this.chapterInfoDao.deleteAll();

			// By this point chapter info has already been cleared for any version change, even
			// when the checks below then return false.
			if (savedVersion != null)
			{
				boolean contains = false;
				// Marker values ('true' or '#'-prefixed) and versions 420 and 421 always go on to
				// import. Any other value is parsed as a number, and only 423 or higher skips the
				// import. Example: '422' imports, '430' returns false, and a non-numeric '4.2'
				// fails to parse, stays 0 and imports.
				if (isSkipMarker(savedVersion))
				{
					contains = false;
				}
				else if (isMigrationVersion(savedVersion))
				{
					contains = false;
				}
				else
				{
					int nt = 0;
					try
					{
						nt = Integer.valueOf(savedVersion);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					if (nt >= 423)
					{
						contains = true;//不需要再进行导入

					}
				}

				if (contains)
				{
					return false;
				}
			}
		}
		// Exceptions from the grouped import are only printed, so the current version is still
		// written below and the import is not retried on the next start.
		try
		{
			importBooksByGroup();//导入

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		//save current version info
		IOUtil.saveFileForText(importPath, currentVersion);
		endTime = System.currentTimeMillis();

		LogUtil.e(logTag, "自动导入旧版书籍耗时：" + (endTime - startTime));
		return true;
	}

	//按照分组逐个导入
	private void importBooksByGroup() throws Exception
	{

		// Builds an ordered map from group id (as text) to old books. Ungrouped books go first
		// under '0', then each old category gets a newly saved BookGroup whose id becomes its key.
		// totalCount is summed here, before any book is imported, so progress percentages have a
		// fixed denominator.
		BookOperator bookOperator = BookOperator.getBookOperatorInstance(getContext());

		List<Book> oldBooks = new BookListProvider().getBookList(getContext().getApplicationContext(), false);

		Map<String, List<Book>> objMap = new LinkedHashMap<String, List<Book>>();

		if (oldBooks != null && oldBooks.size() > 0)
		{
			objMap.put("0", oldBooks);

			groupLog.append(",[g.id=" + 0 + ",g.size=" + oldBooks.size() + "]");
			this.totalCount += oldBooks.size();

		}

		List<Category> categories = bookOperator.getBookCategories();

		if (categories != null && categories.size() > 0)
		{
			for (Category category : categories)
			{
				// Each category has its own try, so a failure is printed and the remaining
				// categories are still collected. The group is saved even when the category has no
				// books.
				try
				{
					BookGroup bg = new BookGroup(category.getCategoryName());
					BookGroup bg1 = bookGroupDao.saveGroup(bg);


					List<Book> _objs = bookOperator.getBooksByCategory(category.getCategoryId());

					if (_objs != null && _objs.size() > 0)
					{
						objMap.put(bg1.getGroupId() + "", _objs);
						groupLog.append(",[g.id=" + bg1.getGroupId() + ",g.size=" + _objs.size() + "]");
						this.totalCount += _objs.size();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		// The LinkedHashMap keeps insertion order, so ungrouped books (group id 0) are imported
		// before the category groups.
		for (String key : objMap.keySet())
		{
			importBookList(objMap.get(key), Integer.valueOf(key));
		}
	}

	private void addLostBook(Book book, String log)
	{
		// The failure code leads the key, and getReport reads it back with substring(0, 1), so
		// codes must stay one character long.
		String key = log + "_" + book.getBook_id();
		//以bookId为基础进行key建立
		lostBooks.put(key, book);
	}

	/**
	 * Each book either counts toward importedCount (already known, treated as migrated, or saved)
	 * or is recorded in lostBooks with a code: 1 blank path, 2 file missing in both places, 3
	 * pending, 4 no conversion, 5 lost with no encrypted copy, 6 save failed, 7 exception.
	 */
	private void importBookList(List<Book> books, int groupId)
	{
		for (Book book : books)
		{
			String path = book.getBookPath();
			if (isBlank(path))
			{
				addLostBook(book, "1");
				continue;
			}

			File bookFile = new File(path);
			//如果不存在，则检测默认目录是否有此书
			if (bookFile.exists() == false)
			{
				// When the recorded file is gone, a file with the same name in the default
				// directory is used instead. The book's path is rewritten so toLocalBook and the
				// extension checks below see the new location. Example: a missing '/old/dir/a.txt'
				// is looked for as the default directory plus 'a.txt'.
				String bookFileName = StringUtil.getFileName(path);
				String newFilePath = PathUtil.getDefaultDir() + bookFileName;
				File newFile = new File(newFilePath);
				if (newFile.exists() == false)
				{
					addLostBook(book, "2,path=" + path);
					continue;
				}

				bookFile = newFile;//将老的bookFile指向新的地址
				book.setBookPath(bookFile.getAbsolutePath());
			}

			// The file name without its extension is checked against books the app already knows;
			// a match counts as done without being saved again.
			String fileNameForBookId = IOUtil.getFileNameNoSuffix(bookFile);

			if (BookOpenInitTask.isKnownBook(fileNameForBookId))
			{
				importedCount++;//已经导入的书籍也算完成
				continue;
			}
			try
			{
				if (book.isPending())
				{
					addLostBook(book, "3");
					continue;
				}

				com.pelverix.model.Book obj = toLocalBook(book, bookFile);
				if (obj == null)
				{
					addLostBook(book, "4");
					continue;
				}

				// toLocalBook marks a book lost when it has to fall back to the old id or a path
				// hash; such a book is kept only if an encrypted copy path exists for it.
				if (obj.isLossedByOld() && PathUtil.getEncryptedBookPath(obj) == null)
				{
					addLostBook(book, "5");//书籍获取不到,丢弃掉。
					continue;
				}

				{
					// This cleanup applies only when a previous version was recorded. A .txt,
					// .epub or .pdf path (checked after lowercasing and removing spaces) first
					// deletes rows with the same size. After a marker version, other paths are
					// deleted by id. After 420 or 421, other paths not marked lost are counted as
					// done without saving.
					if (savedVersion != null && savedVersion.trim().length() > 0)
					{
						String bookPath = book.getBookPath();
						if (bookPath != null)
						{
							bookPath = bookPath.trim().toLowerCase().replace(" ", "");
						}
						if (bookPath != null && (bookPath.endsWith(".txt") || bookPath.endsWith(".epub") || bookPath.endsWith(".pdf")))
						{
							//删除此书
							this.bookDao.deleteBooksBySize(obj.getBookSize());
						}
						else
						{
							if (bookPath != null)
							{
								if (isSkipMarker(savedVersion))
								{
									this.bookDao.deleteBookById(obj.getBookID());

								}
								else if (isMigrationVersion(savedVersion))
								{
									if (!obj.isLossedByOld())
									{
										reportImportProgress(book, true);
										continue;//已经导入过了,计入完成
									}
								}
							}
						}
					}
				}

				// The reading position comes from the old record, and the group id from the group
				// now being imported.
				obj.setLastReadingChapter(book.getLastReadingChapter());
				obj.setGroupId(groupId);

				// Any source value other than 0 or 3 is remapped from the path: document
				// extensions become 3 and everything else becomes 0, the same two values
				// toLocalBook assigns.
				if (obj.getBookFrom() != 0 && obj.getBookFrom() != 3)
				{
					String _bookPath = book.getBookPath();
					if (_bookPath != null)
					{
						_bookPath = _bookPath.trim().toLowerCase().replace(" ", "");
						if (_bookPath.endsWith(".txt") || _bookPath.endsWith(".epub") || _bookPath.endsWith(".pdf"))
						{
							obj.setBookFrom(3);
						}
						else
						{
							obj.setBookFrom(0);
						}
					}
				}
				// The boolean from saveBook decides whether the book counts as imported or is
				// recorded with code 6.
				reportImportProgress(book, bookDao.saveBook(obj));
			}
			catch (Exception ex)
			{
				addLostBook(book, "7");
				ex.printStackTrace();
			}
		}
	}

	/**
	 * A message is sent each time the count reaches a multiple of 5, with arg1 set to 1 only at
	 * exactly 10. Example: 15 of 60 books gives 25% in the text. A multiple of 5 that is reached
	 * through a known book in importBookList sends no message.
	 */
	private void reportImportProgress(Book book, boolean isSuccess)
	{
		if (isSuccess)
		{
			importedCount++;
			boolean dis = false;
			if (importedCount == 10)
			{
				dis = true;
			}

			if (dis || importedCount % 5 == 0)
			{
				Message message = Message.obtain();
				message.what = SettingService.whatEvent02;
				message.arg1 = dis ? 1 : 0;
				message.obj = "完成进度" + Math.round(((float) importedCount * 100 / (float) totalCount)) + "%(总共" + totalCount + "本书)，已导入" + importedCount + "本";
				handler.sendMessage(message);
			}
		}
		else
		{
			addLostBook(book, "6");
		}
	}

	/**
	 * The cover path is the cover directory plus the name produced by Utilities.encodeName and the
	 * suffix '.pngx'.
	 */
	public static String getCoverPath(String book_url)
	{
		String name = Utilities.encodeName(book_url);
		return PathUtil.coverDir + name + ".pngx";
	}

	//将旧版书籍转换成本地书架数据
	public static com.pelverix.model.Book toLocalBook(Book book, File bookFile)
	{
		// The id is taken in this order: a file-based id for an existing .txt, .pdf or .epub file
		// (source 3); the id read from the file's metadata; the old book_id; a hash of the
		// lowercased path. The last two mark the book lost, and the last three set source 0. An
		// old record that already has a store id keeps it, and its source stays at the model
		// default. The chosen id and cover are also written back onto the old Book.
		com.pelverix.model.Book localBook = new com.pelverix.model.Book();

		String bookPath = book.getBookPath();

		boolean isValidBookDoc = false;
		if (bookPath != null)
		{
			// The URL keeps inner spaces, but the extension check uses a copy with spaces removed,
			// so 'a .txt' still counts as a document.
			localBook.setBookURL(bookPath.trim().toLowerCase());
			bookPath = bookPath.trim().toLowerCase().replace(" ", "");
			if (bookPath.endsWith(".txt") || bookPath.endsWith(".pdf") || bookPath.endsWith(".epub"))
			{
				isValidBookDoc = true;
			}
		}
		boolean isSDCardExist = false;

		// Only reached when the caller passes null; the file can then still be resolved from the
		// old path.
		if (bookFile == null && bookPath != null)//做最后努力
		{
			bookFile = new File(book.getBookPath().trim());
		}

		if (isValidBookDoc == true && book.getBookPath() != null)
		{
			isSDCardExist = bookFile != null && bookFile.exists();
		}

		if (isSDCardExist && isValidBookDoc)
		{//标识为本地书籍
			book.setStore_bookid(BookImportTask.buildBookId(bookFile));
			localBook.setBookFrom(3);
			localBook.setDownloadTime(System.currentTimeMillis());

		}

		// Runs whenever no store id exists yet, including documents whose file was not found.
		if ((book.getStore_bookid() == null || book.getStore_bookid().trim().length() == 0) && bookFile != null)
		{
			NetBookInfo netBookInfo = new NetBookInfo();
			netBookInfo.getFromSDCard(bookFile.getAbsolutePath());

			String store_bookid = null;
			if (netBookInfo.getBookID() != null && netBookInfo.getBookID().trim().length() != 0)
			{
				store_bookid = netBookInfo.getBookID().trim();
			}
			else
			{
				store_bookid = book.getBook_id();
				if (store_bookid == null || store_bookid.trim().length() == 0)
				{
					store_bookid = Utilities.hashPath(bookFile.getAbsolutePath().toLowerCase());
				}
				localBook.setLossedByOld(true);
			}
			book.setStore_bookid(store_bookid);
			localBook.setBookFrom(0);
		}

		String bookCoverPath = book.getBookCover();

		try
		{
			// The cover falls back from the recorded cover, to the encoded-name path, to
			// Utilities.buildCoverPath. The last result is stored when it is not blank, even if no
			// file exists there.
			if (Utilities.isEmpty(bookCoverPath) || !new File(bookCoverPath).exists())
			{
				bookCoverPath = getCoverPath(book.getBookPath());

				if (Utilities.isEmpty(bookCoverPath) || !new File(bookCoverPath).exists())
				{
					bookCoverPath = Utilities.buildCoverPath(book.getBookPath());
				}

				if (bookCoverPath != null && bookCoverPath.trim().length() > 0)
				{
					book.setBookCover(bookCoverPath);
				}
			}
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}

		localBook.setBookID(((book.getStore_bookid())));
		localBook.setMd5BookId(book.getBook_id());
		localBook.setBookAuthor((book.getBookAuthor()));
		localBook.setLastReadingChapter((book.getLastReadingChapter()));
		localBook.setBookChapter((book.getBookChapter()));
		localBook.setBookCoverURL((book.getBookCover()));
		localBook.setBookFormat((book.getBookType()));
		localBook.setBooklanguage((book.getBookLanguage()));
		localBook.setBookOriginalFileName((book.getBookOriginalFileName()));
		localBook.setBookPublishedDate((book.getBookPublishedDate()));
		localBook.setBookStatus((book.getBookStatus()));
		localBook.setBookTitle((book.getBookTitle()));
		localBook.setBookUploadedUserName((book.getBookPublisher()));

		localBook.setDownloadStatus(1);

		if (bookFile != null)
		{
			// File length is narrowed to int for the size field, which importBookList also uses to
			// delete existing rows of the same size.
			localBook.setBookSize(Long.valueOf(bookFile.length()).intValue());
		}

		// Rating, score and last reading date are parsed from text; a value that fails to parse is
		// logged and that field keeps its default.
		if (book.getBookAverageRating() != null)
		{
			try
			{
				localBook.setBookAverageRating(Integer.valueOf(book.getBookAverageRating()));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}

		if (book.getBookScore() != null)
		{
			try
			{
				localBook.setBookScore(Float.valueOf(book.getBookScore()));
			}
			catch (Exception e)
			{
				LogUtil.e(logTag, "book.getBookScore()=" + book.getBookScore() + " convertToFloat failed!");
			}

		}

		String lastReadingDate = book.getLastReadingDate();

		if (lastReadingDate != null && lastReadingDate.trim().length() > 0)
		{
			try
			{
				localBook.setLastReadTime(Long.valueOf(lastReadingDate));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return localBook;
	}

	@Inject
	BookDao bookDao;

	@Inject
	ChapterInfoDao chapterInfoDao;

	@Inject
	BookGroupDao bookGroupDao;

	/**
	 * Matches 'true' in any letter case, or any value starting with '#'; a saved value like this
	 * always leads to an import.
	 */
	private boolean isSkipMarker(String savedVersion)
	{
		return "true".equalsIgnoreCase(savedVersion) || savedVersion.startsWith("#");
	}

	/**
	 * Exactly '420' or '421'. After these versions, non-document books that are not marked lost
	 * are counted as done instead of being saved.
	 */
	private boolean isMigrationVersion(String savedVersion)
	{
		return savedVersion.equals("420") || savedVersion.equals("421");
	}

	private boolean isBlank(String path)
	{
		if (path == null || path.trim().length() == 0)
		{
			return true;
		}
		return false;
	}

	//获取导入报告
	public String getReport()
	{
		// Elapsed milliseconds are divided by 1000, so 2500 ms gives 2.5 before NumberUtil formats
		// it. The lost count is worked out as totalCount minus importedCount, not from the
		// lostBooks map.
		long _endTime = this.endTime == 0 ? System.currentTimeMillis() : this.endTime;
		String time = "" + NumberUtil.formatNumber(((float) (_endTime - startTime)) * 1 / 1000);
		String report = "总共有" + totalCount + "本书籍,成功导入" + importedCount + "本,丢失了" + (totalCount - importedCount) + "本,共耗时" + time + "秒" + "\n";

		StringBuffer sb = new StringBuffer(report);

		sb.append(groupLog.toString() + "\n");
		if (lostBooks.size() > 0)
		{
			sb.append("丢失的书籍如下：\n");

			for (String key : lostBooks.keySet())
			{
				Book _obj = lostBooks.get(key);
				// The first character of the key is the failure code from importBookList; for
				// example, key '2,path=/x.txt_42' prints as '[2]'.
				String errorType = key.substring(0, 1);
				sb.append("[" + errorType + "]" + "书名:" + _obj.getBookTitle() + "\n");
			}

			sb.append("建议你重新下载丢失的书籍，对你造成的不便，深表歉意！");

		}
		return sb.toString();
	}
}
