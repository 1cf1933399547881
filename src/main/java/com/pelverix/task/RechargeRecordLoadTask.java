/*
 * Loads the recharge records for the authenticated account that the base task passes to
 * doWithAccount.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.RechargeRecordDao;
import com.pelverix.model.RechargeRecord;

import java.util.List;

public class RechargeRecordLoadTask extends AccountAuthenticatedTask
{ 

	@Inject
	RechargeRecordDao rechargeRecordDao;

	@Override
	protected Object doWithAccount(Account account) throws Exception
	{
		return loadRecords(account);
	}

	public RechargeRecordLoadTask(Context context)
	{
		super(context);
	}

	protected List<RechargeRecord> loadRecords(Account account) throws Exception
	{
		// The account name is used directly as the user id for the record lookup.
		String userId=account.name;
		return rechargeRecordDao.findByUserId(userId);
	}
}
