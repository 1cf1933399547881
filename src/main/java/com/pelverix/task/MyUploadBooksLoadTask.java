/*
 * Loads one page of the account's shelf books through getMyShelfBooks, using the stored user's
 * lgaxy value. Unlike the download and favorites loaders, this task makes the user the
 * application's current user only in onSuccess, after the base success handling runs.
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

public class MyUploadBooksLoadTask extends AccountAuthenticatedTask
{
	@Inject
	BookService bookService;

	public MyUploadBooksLoadTask(Context context, int page)
	{
		super(context);
		this.page = page;
	}

	int page = 1;

	User currentUser = null;

	@Override
	protected Object doWithAccount(Account account) throws Exception
	{
		return loadBooks(account);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onSuccess(Object t) throws Exception
	{
		handleUploadedBooks((List<Book>) t);
	}

	/**
	 * The looked-up user is kept in a field so the success path can publish it later.
	 */
	protected List<Book> loadBooks(Account account) throws Exception
	{
		currentUser = userDao.getUser(account.name);

		String lgaxy = currentUser.getLgaxy();

		return bookService.getMyShelfBooks(account.name, lgaxy, page);

	}

	protected void handleUploadedBooks(List<Book> result) throws Exception
	{
		super.onSuccess(result);

		// Skipped when no load has stored a user on this instance.
		if (currentUser != null)
		{
			SupperApplication.setCurrentUser(currentUser);
		}
	}

	public int getPage()
	{
		return page;
	}

}
