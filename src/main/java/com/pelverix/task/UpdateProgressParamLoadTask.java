/*
 * Builds Book objects for an account from the progress params stored under its normalized name, so
 * books known only from a progress sync can be listed. Each param is copied into a new Book marked
 * as uploaded to the server. Books whose type resolves to UNKNOW are left out.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.UpdateProgressParamDao;
import com.pelverix.model.Book;
import com.pelverix.model.UpdateProgressParam;

import java.util.ArrayList;
import java.util.List;

public class UpdateProgressParamLoadTask extends AccountAuthenticatedTask<List<Book>>
{

    @Override
    public List<Book> doWithAccount(Account account) throws Exception {
        return loadBooks(account);
    }

    public UpdateProgressParamLoadTask(Context context)
    {
        super(context);
    }

    @Inject
    UpdateProgressParamDao updateProgressParamDao;

    public List<Book> loadBooks(Account account)throws Exception
    {
        List<Book> result=new ArrayList<Book>();
        // A null account yields an empty list, never null.
        if(account==null) return result;
        String userId=normalize(account.name);
        List<UpdateProgressParam> paramList= updateProgressParamDao.listByUserId(userId);
        if(paramList!=null && paramList.size()>0)
        {
            for(UpdateProgressParam param:paramList)
            {
                try
                {
                    Book book=new Book();
                    book.setUploadToServer(true);
                    book.setBookID(param.getBookid());
                    book.setBookTitle(param.getBookTitle());
                    book.setBookAuthor(param.getBookAuthor());
                    book.setBookCoverURL(param.getBookCoverURL());
                    book.setBookURL(param.getEbookURL());
                    book.setBookSize(param.getBookSize());
                    book.setBookScore(param.getBookScore());
                    // The type is read after the fields above are set. UNKNOW throws, the catch
                    // below prints it, and only this book is skipped.
                    if(book.getBookType()== Book.BookType.UNKNOW) throw new RuntimeException("未知书籍类型,id="+book.getBookID()+",title="+book.getBookTitle());
                    // The format string is the enum constant's name, so it always agrees with
                    // getBookType.
                    book.setBookFormat(book.getBookType().name());
                    result.add(book);
                }catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        return result;
    }

}
