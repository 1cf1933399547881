/*
 * Base for background tasks that need the device's account and its matching local user. doWork
 * resolves the account, reads its password, and confirms that a local User exists for the account
 * name before handing the account to the subclass's doWithAccount. If no local user matches, it
 * removes the account from the device, clears the user table and fails the task. Retries are
 * turned off and cancellations are dropped silently. The resolved account and password stay in
 * fields for later use.
 */
package com.pelverix.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.UserDao;
import com.pelverix.model.User;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public abstract class AccountAuthenticatedTask<ResultT> extends BaseRoboAsyncTask<ResultT> {
	private final String tag2 = AccountAuthenticatedTask.class
			.getSimpleName();
	@Inject
	protected Activity activity;
	@Inject
	protected UserDao userDao;
	private Account account = null;
	private String password = null;

	public AccountAuthenticatedTask(Context context) {
		super(context);
	}

	public AccountAuthenticatedTask(Context context, Handler handler) {
		super(context, handler);
	}

	public AccountAuthenticatedTask(Context context, Handler handler,
			Executor executor) {
		super(context, handler, executor);
	}

	public AccountAuthenticatedTask(Context context, Executor executor) {
		super(context, executor);
	}

	@Override
	protected ResultT doWork() throws Exception {

		AccountManager accountManager = AccountManager.get(activity);

		Account account = AccountUtils.getAccount(accountManager, activity);

		password = accountManager.getPassword(account);
		// A blank stored password falls back to the "pwd" user-data entry, but only when that
		// entry is itself non-blank; otherwise the blank or null value is kept.
		if (password == null || password.trim().length() == 0) {
			String pwd = accountManager.getUserData(account, "pwd");
			if (pwd != null && pwd.trim().length() > 0) {
				password = pwd;
			}
		}

		// Stored before the user check, so getAccount returns this account even when the task then
		// fails.
		this.account = account;

		User user = userDao.getUser(account.name);

		if (user == null) {
			removeAccount(accountManager, account);
			throw new Exception("请退现后重新登录");
		}

		return doWithAccount(account);
	}
	
	/**
	 * Blocks the worker thread for up to 10 seconds waiting for the removal. Local users are
	 * deleted only when the removal reports true; any exception, including a timeout, is printed
	 * and yields false.
	 */
	private boolean removeAccount(AccountManager accountManager, Account account) {

		boolean ret = false;
		
		try {
			AccountManagerFuture<Boolean> fu = accountManager.removeAccount(account, null, null);

			ret = fu.getResult(10L, TimeUnit.SECONDS);
			
			if (ret) {
				userDao.deleteAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public static String getUserLgaxy(User user) {
		return user != null?user.getLgaxy():null;
	}
	
	@Override
	protected final int getRetryCount() {
		// Never retry
		return 0;
	}

	@Override
	protected void onException(Exception ex) throws RuntimeException {
		// A cancelled operation ends the task without the base error handling.
		if (ex instanceof OperationCanceledException) {
			return;
		}

		super.onException(ex);
	}


	protected abstract ResultT doWithAccount(Account account) throws Exception;

	/**
	 * Null until doWork has run.
	 */
	public Account getAccount() {
		return account;
	}


	public String getPassword() {
		return password;
	}
}
