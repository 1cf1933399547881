/*
 * Reads the stored OtherConfig record through OtherConfigDao and returns it as the task result;
 * doWork only delegates to loadConfig.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.OtherConfigDao;
import com.pelverix.model.OtherConfig;

public class OtherConfigLoadTask extends BaseRoboAsyncTask
{

	@Inject
	OtherConfigDao otherConfigDao;


	private String value = "";

	@Override
	protected Object doWork() throws Exception
	{
	 
		return loadConfig();
	}

	public OtherConfigLoadTask(Context context)
	{
		super(context);
	}

	protected OtherConfig loadConfig() throws Exception
	{
		return otherConfigDao.getConfig();
 
	}

	public String getValue()
	{
		return value;
	}

 
}
