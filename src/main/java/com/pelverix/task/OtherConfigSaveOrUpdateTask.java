/*
 * Saves a new sort type. saveSortType loads the current OtherConfig, changes only its sort type,
 * writes it back with saveOrUpdate and returns the updated object as the task result.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.OtherConfigDao;
import com.pelverix.model.OtherConfig;

public class OtherConfigSaveOrUpdateTask extends BaseRoboAsyncTask
{

	@Inject
	OtherConfigDao otherConfigDao;


	private String value = "";
	int sortType =0;

	@Override
	protected Object doWork() throws Exception
	{
	 
		return saveSortType();
	}

	public OtherConfigSaveOrUpdateTask(Context context,int sortType)
	{
		super(context);
		this.sortType=sortType;
		
	}

	protected OtherConfig saveSortType() throws Exception
	{
		// Reading the record first keeps its other settings intact when it is written back.
		OtherConfig c= otherConfigDao.getConfig();
		c.setSortType(sortType);
		otherConfigDao.saveOrUpdate(c);
		return c;
		
 
	}

	public String getValue()
	{
		return value;
	}

 
}
