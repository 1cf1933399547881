/*
 * Finds the progress sync date for the first account that AccountUtils returns, and exposes it
 * through getLastUpdateDate after the task has run.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountUtils;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.ProgressSyncDateDao;
import com.pelverix.model.ProgressSyncDate;

/**
 * 加载当前账户的进度同步时间<br>
 * value格式为lastupdateDate
 */
public class ProgressSyncDateLoadTask extends BaseRoboAsyncTask
{

	@Inject
	ProgressSyncDateDao progressSyncDateDao;

	
	/**
	 * Empty until loadSyncDate has run; after that it holds the date text in the 'yyyy-MM-dd
	 * HH:mm:ss' form shown below.
	 */
	private String lastUpdateDate = "";

	@Override
	protected Object doWork() throws Exception
	{
		return loadSyncDate();
	}

	public ProgressSyncDateLoadTask(Context context)
	{
		super(context);
	}

	protected ProgressSyncDate loadSyncDate() throws Exception
	{
		AccountManager accountManager = AccountManager.get(getContext());
		Account[] accounts = AccountUtils.getAccounts(accountManager);
		// Only the first account is used. With no account, the date falls back to the epoch string
		// '1970-01-01 00:00:00' and the task result is null.
		Account account = (accounts != null && accounts.length > 0) ? accounts[0] : null;
		ProgressSyncDate progressSyncDate = null;
		if (account == null)
		{
			this.lastUpdateDate = "1970-01-01 00:00:00";
		}
		else
		{
			// The account name goes through normalize before it is used as the lookup key for
			// ProgressSyncDateDao.
			String userId = normalize(account.name);
			progressSyncDate = progressSyncDateDao.getByUserId(userId);
			this.lastUpdateDate = progressSyncDate.getLastUpdateDate();
		}
		return progressSyncDate;
	}

	public String getLastUpdateDate()
	{
		return lastUpdateDate;
	}

}
