/*
 * Loads one page of the signed-in account's books of type 2 from the book service. loadBooks looks
 * up the stored user for the account name and makes that user the application's current user. It
 * then passes the user's lgaxy value and the page number to getMyBooksByType.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.http.BookService;
import com.pelverix.model.Book;
import com.pelverix.model.User;

import java.util.List;

public class MyDownloadBooksLoadTask extends AccountAuthenticatedTask
{
	@Inject
	BookService bookService;

	public MyDownloadBooksLoadTask(Context context, int page)
	{
		super(context);
		this.page = page;
	}

	/**
	 * The constructor overwrites this default; getPage lets callers match a result to the page it
	 * was requested for.
	 */
	int page = 1;

	User currentUser = null;

	@Override
	protected Object doWithAccount(Account account) throws Exception
	{
		return loadBooks(account);
	}

	protected List<Book> loadBooks(Account account) throws Exception
	{
		currentUser = userDao.getUser(account.name);

		String lgaxy = currentUser.getLgaxy();

		SupperApplication.setCurrentUser(currentUser);

		return bookService.getMyBooksByType(account.name, lgaxy, page, 2);

	}

	public int getPage()
	{
		return page;
	}

}
