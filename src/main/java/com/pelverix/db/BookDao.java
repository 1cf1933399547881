/*
 * Singleton ORMLite access to the book table, with its Dao created lazily from the injected
 * DBHelper. Some queries use ORMLite builders or field-value maps and return Book entities. Others
 * run raw SQL on _book and map the string columns into lightweight results: SampleBook objects, id
 * lists or maps. Most methods pass exceptions on to the caller. saveBook and countBooks instead
 * print them and return false or 0.
 */
package com.pelverix.db;

import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NumberUtil;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.model.Book;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Singleton
public class BookDao {
	
	@Inject
	DBHelper dbHelper;
	
	/**
	 * Null until the first getDao() call, then cached for the life of the singleton.
	 */
	Dao<Book, String> dao=null;
	
	/**
	 * A groupId of -1 selects every book; any other value filters on groupId. The list comes back
	 * in reverse of the order the query returned.
	 */
	public List<Book> listByGroupId(int groupId) throws Exception{
		 Map<String, Object> params = new HashMap<String, Object>();
         if(groupId != -1)
             params.put("groupId",groupId);
         List<Book> ls=null;
         if(params.size()>0){
        	 ls=getDao().queryForFieldValues(params);
         }else{
        	 ls=getDao().queryForAll();
         }
         if(ls!=null&&ls.size()>0){
        	 Collections.reverse(ls);
         }
         return ls;
	}
	
	/**
	 * Returns null, not an empty list, for a null or empty id list, so callers must check for
	 * null.
	 */
	public List<Book> getBooksByGroupIds(List<Integer> groupIds)throws Exception{
		if(groupIds==null||groupIds.size()==0){
			return null;
		}
		QueryBuilder<Book, String> qb=getDao().queryBuilder();
		qb.setWhere(qb.where().in("groupId", groupIds));
		return qb.query();
	}
	
	public List<Book> getBooksByIds(List<String> bookIds)throws Exception{
		QueryBuilder<Book, String> qb=getDao().queryBuilder();
		qb.setWhere(qb.where().in("bookID", bookIds));
		return qb.query();
	}
	
	public Book getBookById(String bookId)throws Exception{
		return getDao().queryForId(bookId);
	}
	
	public boolean saveBook(Book book)throws Exception{
		if(book!=null){
			try{
                // The stored row gets an empty description. The description is then put back on
                // the in-memory object, so the caller's book keeps it.
                String bookDesc=book.getBookDesc();
                book.setBookDesc("");
                Dao.CreateOrUpdateStatus status= getDao().createOrUpdate(book);
                book.setBookDesc(bookDesc);
                // Returns true only if a row was created or updated. An exception is printed and
                // gives false.
                if(status.isCreated()||status.isUpdated()){
                    return true;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

			
		}
		return false;
	}
	
	/**
	 * A query error also returns 0, which looks the same as an empty table.
	 */
	public long countBooks(){
		try{
			return getDao().countOf();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public int deleteBooksByIds(List<String> bookIds)throws Exception{
		int i=0;
		if(bookIds!=null&&bookIds.size()!=0){
			i=getDao().deleteIds(bookIds);
		}
		return i;
	}
	
	public boolean deleteBookById(String bookId)throws Exception{
		return getDao().deleteById(bookId)>0;
	}
	
	/**
	 * Only deletes books with this exact size whose source is 2, 3 or OLD_TO_NEW_IMPORTED. Source
	 * 4, which SampleBook.isImported also counts as imported, is not included.
	 */
	public boolean deleteBooksBySize(long size)throws Exception{
		DeleteBuilder<Book, String> db = getDao().deleteBuilder();
        Where<Book, String> where = db.where();
        List<Integer> ls=new ArrayList<>();
        ls.add(2);
        ls.add(3);
        ls.add(Book.OLD_TO_NEW_IMPORTED);
        where.eq("bookSize", size);
        where.and();
        where.in("bookFrom", ls);
		return db.delete()>0;
	}
	
	/**
	 * The builder has no where clause, so every book row is deleted. Returns true if at least one
	 * row was removed.
	 */
	public boolean deleteAllBooks(long size)throws Exception{
		DeleteBuilder<Book, String> db = getDao().deleteBuilder();
		return db.delete()>0;
	}
	
	public boolean deleteBookByMd5(String md5)throws Exception{
		DeleteBuilder<Book, String> db = getDao().deleteBuilder();
		Where<Book, String> where = db.where();
		where.eq("md5BookId", md5);
		return db.delete()>0;
	}
	
	public void moveBooksToGroup(List<String> bookIds,int groupId)throws Exception{
		UpdateBuilder<Book, String> ub=getDao().updateBuilder();
		Where<Book, String> where = ub.where();
		where.in("bookID", bookIds);
		ub.updateColumnValue("groupId", groupId).setWhere(where);
		ub.update();
	}
	
	/**
	 * Books in any of the given groups are set to groupId 0. A null or empty list changes nothing.
	 */
	public void clearGroupIds(List<Integer>groupIds)throws Exception{
		if(groupIds==null||groupIds.size()==0){
			return;
		}
		UpdateBuilder<Book, String> ub=getDao().updateBuilder();
		Where<Book, String> where = ub.where();
		where.in("groupId", groupIds);
		ub.updateColumnValue("groupId", 0).setWhere(where);
		ub.update();
	}
	
	/**
	 * Keys are the book ids plus the suffix-free file names of each bookURL. Every value is null,
	 * so the map works as a set for membership checks. A file name equal to some book id collapses
	 * into one key.
	 */
	public Map<String, String> getBookIdAndFileNames()throws Exception{
		GenericRawResults<String[]> results=getDao().queryRaw("select bookID,bookURL from _book");
		List<String[]>list= results.getResults();
		Map<String, String> map=new HashMap<>();
		if(list!=null&&list.size()>0){
			for(String[] ss:list){
				map.put(ss[0], null);
				String fileName=IOUtil.getFileNameNoSuffix(ss[1]);
				if(fileName!=null&&fileName.trim().length()>0){
					map.put(fileName, null);
				}
			}
		}
		return map;
	}
	
	/**
	 * Keyed by the suffix-free file name of bookURL, or of the book id when the URL is blank. Rows
	 * whose file name comes out empty are skipped. A later row with the same file name replaces an
	 * earlier one.
	 */
	public Map<String, SampleBook> getSampleBooks()throws Exception{
		Map<String, SampleBook> map=new HashMap<>();
		GenericRawResults<String[]> results=getDao().queryRaw("select bookURL,bookFrom,bookID,writestatus from _book");
		List<String[]>list= results.getResults();
		if(list==null||list.size()==0){
			return map;
		}
		SampleBook sb=null;
		for(String[] ss:list){
			sb=new SampleBook();
            sb.setWriteStatus(0);
			// A blank write status keeps 0. A value that is not an integer also ends as 0, after
			// its stack trace is printed.
			String writeStatusStr=ss[3];
			if(writeStatusStr!=null&&writeStatusStr.trim().length()!=0){
                int writeStatusInt=0;
                try{
                    writeStatusInt=Integer.valueOf(writeStatusStr);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
				sb.setWriteStatus(writeStatusInt);
			}
			sb.setBookId(ss[2]);
			try{
				// A bookFrom value that is not an integer is ignored silently, leaving the default
				// 0.
				sb.setBookFrom(Integer.valueOf(ss[1]));
			}catch (Exception e) {
				
			}
			String url=ss[0];
			if(url==null||url.trim().length()==0){
				url=sb.getBookId();
			}
			sb.setUrl(url);
			String fileName=IOUtil.getFileNameNoSuffix(url);
			if(fileName==null||fileName.trim().length()==0){
				continue;
			}
			sb.setFileName(fileName);
			map.put(fileName, sb);
		}
		return map;
	}
	
	/**
	 * The ids of the online (serialized) books, whose new chapters the shelf asks for.
	 */
	public List<String> getUpdateFlagParams()throws Exception{
		// Takes write status 101 or 102, whereas getWritingBookIds takes only 101.
		GenericRawResults<String[]> results=getDao().queryRaw("select bookID from _book where writestatus=101 or writestatus=102");
		List<String> ls=new ArrayList<>();
		for(String[] ss:results.getResults()){
			ls.add(ss[0]);
		}
		return ls;
	}

	public List<String> getWritingBookIds()throws Exception{
		String sql="select bookID from _book where writestatus=101";
		GenericRawResults<String[]> results=getDao().queryRaw(sql);
		List<String[]>list= results.getResults();
		List<String> ls=new ArrayList<>();
		if(list!=null&&list.size()>0){
			for(String[] ss:list){
				ls.add(ss[0]);
			}
		}
		return ls;
	}
	
	/**
	 * Local books are those with bookFrom 0 or 1. Only the id, bookKey2 and URL are filled in on
	 * each returned Book.
	 */
	public List<Book> getLocalBooks()throws Exception{
		List<Book> list = new ArrayList<>();
		String sql="select bookID,bookKey2,bookURL from _book where bookFrom=0 or bookFrom=1";
		GenericRawResults<String[]> results=getDao().queryRaw(sql);
		List<String[]>ls= results.getResults();
		if(ls!=null&&ls.size()>0){
			Book book;
			for(String[] ss:ls){
				book=new Book();
				book.setBookID(ss[0]);
				book.setBookKey2(ss[1]);
				book.setBookURL(ss[2]);
				list.add(book);
			}
		}
		return list;
	}
	
	public List<Map<String, String>> getBookInfos()throws Exception{
		 List<Map<String, String>> list = new ArrayList<>();
		 String sql="select bookTitle,bookSize from _book where bookFrom=4";
		 GenericRawResults<String[]> results=getDao().queryRaw(sql);
		 List<String[]>ls= results.getResults();
		 if(ls!=null&&ls.size()>0){
			 Map<String, String> info;
			 for(String[] ss:ls){
				 info=new HashMap<>();
				 info.put("name", ss[0]);
				 String size="未知";
				 try{
					 // bookSize is divided by 1024 to give KB, and above 1024 KB it is shown in
					 // MB. For example, 3145728 gives 3072 KB, which is over 1024, so 3 MB is
					 // formatted with one decimal. A size that does not parse keeps the default
					 // label.
					 float fileSize=Float.valueOf(ss[1])/1024f;
					 size=NumberUtil.formatNumber(fileSize, 1)+" KB";
					 if(fileSize>1024f){
						 size=NumberUtil.formatNumber(fileSize/1024f, 1)+"MB";
					 }
				 }catch (Exception e) {
					e.printStackTrace();
				 }
				 info.put("size", size);
				list.add(info);
			 }
		 }
		 return list;
	}
	
	public Book getBookByTitle(String title)throws Exception{
		Book book=null;
		Map<String, Object> params=new HashMap<>();
		params.put("bookTitle", title);
		// bookFrom is matched against the string "4". The first matching book is returned, or null
		// if none match.
		params.put("bookFrom", "4");
		List<Book> list=getDao().queryForFieldValues(params);
		if(list!=null&&list.size()>0){
			book=list.get(0);
		}
		return book;
	}
	
	public static class SampleBook{
		private String fileName;
		private String bookId;
		private String url;
		private int bookFrom;
        //101 writing
        private int writeStatus;

		public int getWriteStatus() {
			return writeStatus;
		}

		public void setWriteStatus(int writeStatus) {
			this.writeStatus = writeStatus;
		}

		public String getFileName() {
			return fileName;
		}
		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
		public String getBookId() {
			return bookId;
		}
		public void setBookId(String bookId) {
			this.bookId = bookId;
		}
		
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public int getBookFrom() {
			return bookFrom;
		}
		public void setBookFrom(int bookFrom) {
			this.bookFrom = bookFrom;
		}
		
		/**
		 * Sources 2, 3, 4 and OLD_TO_NEW_IMPORTED count as imported.
		 */
		public boolean isImported(){
			return bookFrom==4||bookFrom==2||bookFrom==3||bookFrom==Book.OLD_TO_NEW_IMPORTED;
		}
	}
	
	/**
	 * Lazily fetches the Dao on first use and reuses it afterwards. Every query in this class goes
	 * through here.
	 */
	public Dao<Book, String> getDao() throws Exception{
		if(dao==null){
			dao=dbHelper.getDao(Book.class);
		}
		return dao;
	}
	
}
