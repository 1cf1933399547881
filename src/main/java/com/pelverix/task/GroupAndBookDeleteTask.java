/*
 * Deletes book groups and, depending on a flag, either detaches their books or deletes those
 * books' files, read records and rows; it also deletes the book ids passed to the constructor.
 * deleteGroupsAndBooks removes the groups first, then either clears the group ids on their books
 * or gathers the ids of the books in those groups for deleteBookFiles, and finally runs
 * deleteBookFiles on the constructor's list. In deleteBookFiles a book's row and read records are
 * dropped only once its split directory is gone.
 */
package com.pelverix.task;

import android.content.Context;
import android.os.SystemClock;

import com.core.sdk.utils.IOUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.db.BookGroupDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 删除群组,并且删除群组下的书<br>
 */
public class GroupAndBookDeleteTask extends BaseRoboAsyncTask{

    @Override
    public Object doWork() throws Exception {
        return deleteGroupsAndBooks();
    }

    @Inject BookGroupDao groupDao;
    @Inject BookDao bookDao;
    @Inject ReadRecordDao readRecordDao;

    /**
     * ids are group ids; bookIds are further books deleted whether or not deleteFiles is set.
     */
    List<Integer> ids=null;
    List<String> bookIds=null;
    boolean deleteFiles=false;
    public GroupAndBookDeleteTask(Context context, List<Integer> ids, List<String> bookIds, boolean needDeleteBook) {
        super(context);
        this.ids=ids;
        this.bookIds=bookIds;
        this.deleteFiles=needDeleteBook;
    }

    public Void deleteGroupsAndBooks() throws Exception{
        if(ids!=null&&ids.size()>0){
            groupDao.deleteGroups(ids);
            if(!deleteFiles){
                // With the flag off, books stay in the library and only lose their link to the
                // deleted groups.
                bookDao.clearGroupIds(ids);
            }else{
                List<Book> books=bookDao.getBooksByGroupIds(ids);
                if(books!=null&&books.size()>0){
                    // This local list shadows the bookIds field, so the call below the if block
                    // still uses the constructor's list.
                    List<String> bookIds=new ArrayList<String>();
                    for(Book book:books){
                        bookIds.add(book.getBookID());
                    }
                    deleteBookFiles(bookIds);
                }
            }
        }
        // Runs even when ids is null or empty; a book both in a deleted group and in this list is
        // processed twice.
        deleteBookFiles(bookIds);
        return null;
    }

    private void deleteBookFiles(List<String> bookIds) throws Exception{
        if(bookIds!=null&&bookIds.size()!=0){
            List<String> deleteBookIds=new ArrayList<String>();
            for(String bookId:bookIds){
                // Starts true and changes only in the retry loop, so an exception thrown before
                // that loop still lets the row be deleted.
                boolean canDeleteBook=true;
                try {
                    Book book = bookDao.getBookById(bookId);
                    String bookOldPath=PathUtil.getBookFilePath(book);
                    File bookFile=new File(bookOldPath);
                    if(bookFile.exists()&&bookFile.isFile()){
                     IOUtil.deleteFile(bookFile);
                    }else if(bookFile.exists()&&bookFile.isDirectory()){
                        // A book folder is moved to its deleting path first and removed from
                        // there, or removed in place if the move fails.
                        File bookFileNewFile=new File(PathUtil.getTimestampedPath(bookOldPath));
                        // If the rename fails, the folder is deleted where it is.
                        if(!bookFile.renameTo(bookFileNewFile)){
                            bookFileNewFile=bookFile;
                        }
                        IOUtil.deleteDir(bookFileNewFile);
                    }
                    //删除拆分目录
                    File deleFile=new File(PathUtil.getBookSplitDir(book));
                    // The split directory is first removed by a command, then up to five checks
                    // follow with 200 ms sleeps between them.
                    IOUtil.deleteDirByCMD(deleFile.getAbsolutePath());
                    // Example: if the directory is still there after every deleteFile, the loop
                    // sleeps five times, about one second, and leaves canDeleteBook false; if it
                    // is already gone, the loop breaks at once with true.
                    for(int i=1;i<=5;i++) {
                        if(deleFile.exists()){
                            IOUtil.deleteFile(deleFile);
                            if(deleFile.exists()){
                                canDeleteBook=false;
                            }else{
                                canDeleteBook=true;
                            }
                            if(canDeleteBook){
                              break;
                            }else{
                                SystemClock.sleep(200);
                            }
                        }else{
                            break;
                        }
                    }
                }catch (Exception e){e.printStackTrace();}
                // Only books whose split directory is gone are queued for row deletion and have
                // their read records removed.
                if(canDeleteBook){
                    deleteBookIds.add(bookId);
                    // A failed record delete is only logged, so the book row is still deleted.
                    try{readRecordDao.deleteByBookId(bookId);}catch (Exception e){e.printStackTrace();}
                }
            }
            // One batch call for all removable books; the list may be empty when none could be
            // cleared.
            bookDao.deleteBooksByIds(deleteBookIds);
        }
    }
}
