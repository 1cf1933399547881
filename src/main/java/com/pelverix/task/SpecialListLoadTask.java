/*
 * Loads the list for one special id, using a serialized file cache when the cloud settings allow
 * it. With no cloud info rows, it always calls bookService.getSeries. Otherwise the cached setting
 * decides whether the id can be cached at all. For an id that can be cached, the file's age
 * decides whether the file on disk is read or the network is called and the file rewritten.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.IOUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.CloundInfoDao;
import com.pelverix.http.BookService;
import com.pelverix.model.Special;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class SpecialListLoadTask extends BaseRoboAsyncTask
{

	@Inject
	BookService bookService;

	@Inject
	CloundInfoDao cloudInfoDao;

	private int specialId;

	@Override
	public Object doWork() throws Exception
	{
		return loadSpecialList();
	}

	public SpecialListLoadTask(Context context, int specialId)
	{
		super(context);
		this.specialId = specialId;
	}

	@SuppressWarnings("unchecked")
	public List<Special> loadSpecialList() throws Exception
	{
		List<Special> specialList = null;
		// 如果没有配置，则从网络加载
		if (this.cloudInfoDao.getCount() <= 0)
		{
			specialList = bookService.getSeries(specialId);
		}
		else
		{
			// 格式为 缓存分钟数:最大缓存ID
			String cacheSeries = cloudInfoDao.getCloudInfo().getCache_Series();
			// Example: '30:100' gives a 30-minute lifetime (1,800,000 ms) and caches only ids up
			// to 100, so id 120 always goes to the network and is never written to a file.
			String[] cacheSeriesSettings = cacheSeries.split(":");
			int validTime = Integer.valueOf(cacheSeriesSettings[0]);
			int maxId = Integer.valueOf(cacheSeriesSettings[1]);

			String filePath = PathUtil.getSpecialListPath(specialId);
			boolean isCacheExpired = true;
			File file = new File(filePath);
			// A missing file is marked not expired here, but the branch below still fetches
			// whenever the file is missing.
			if (!file.exists() || System.currentTimeMillis() - file.lastModified() <= (validTime * 60 * 1000))
			{
				isCacheExpired = false;
			}

			if (specialId > maxId)
			{
				// 如果超过缓存的最大的ID,则不缓存，直接加载
				specialList = bookService.getSeries(specialId);
			}
			else
			{
				// 缓存文件存在且没有超过缓存过期时间，则读取本地缓存数据
				if (!file.exists() || isCacheExpired)
				{
					specialList = bookService.getSeries(specialId);
					// The result is copied into an ArrayList before serializing, matching the
					// ArrayList cast used when the file is read back.
					specialList = new ArrayList<Special>(specialList);
					IOUtil.saveFileForBytes(filePath, IOUtil.serialize(specialList));
				}
				else
				{
					// A file that cannot be deserialized is deleted and replaced by a network
					// load, and that fresh result is not written back in this branch.
					try
					{
						// 加载本地数据
						specialList = (ArrayList<Special>) IOUtil.unSerialize(new FileInputStream(filePath));
					}
					catch (Exception e)
					{
						// 删除本地文件
						IOUtil.delete(filePath);
						LogUtil.e(tag, "反序列化专题列表失败path=" + filePath, e);
						// 加载网络数据
						specialList = bookService.getSeries(specialId);
					}
				}
			}
		}
		return specialList;
	}

	public int getSpecialId()
	{
		return specialId;
	}

}
