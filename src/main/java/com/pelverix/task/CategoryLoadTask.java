/*
 * Loads book categories, preferring the locally stored ones and fetching from BookService when
 * none are stored. When cloud info exists and the first category's create time is later than the
 * cloud info timeout date, the list is fetched again. Whenever a fetch happened and returned a
 * non-empty list, the stored categories are replaced with it. The list is returned either way.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.DateUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.CategoryDao;
import com.pelverix.db.CloundInfoDao;
import com.pelverix.http.BookService;
import com.pelverix.model.Category;
import com.pelverix.model.CloundInfo;

import java.util.List;

/**
 * 加载书籍分类任务
 *
 */
public class CategoryLoadTask extends BaseRoboAsyncTask {
    @Inject
    BookService bookService;
    @Inject
    CategoryDao categoryDao;
    @Inject
    CloundInfoDao cloundInfoDao;

    @Override
    public Object doWork() throws Exception {
        return loadCategories();
    }

    public CategoryLoadTask(Context context) {
        super(context);
    }

    public List<Category> loadCategories() throws Exception {
        // 先从本地读取分类信息
        boolean needReloadCategory = false;
        List<Category> cs = categoryDao.getRecentCategories();
        if (cs == null || cs.size() == 0) {
            cs = bookService.getAllCategories();
            needReloadCategory = true;
        }
        long cc = cloundInfoDao.getCount();
        if (cc > 0) {
            CloundInfo cloudInfo = cloundInfoDao.getCloundInfo();
            long ulTime = DateUtil.getMillonsByDateStr(cloudInfo
                    .getTimeoutbyfixedInterface());
            // Only the first element is compared; for example, a timeout date parsed to 1000 ms
            // and a first category created at 2000 ms gives 2000 > 1000 and triggers a refetch.
            if (cs != null && cs.size() > 0 && cs.get(0).getCreateTime() > ulTime) {
                LogUtil.e(tag, "正在重新加载最新书籍分类");
                cs = bookService.getAllCategories();
                needReloadCategory = true;
            }
        }
        // Nothing is deleted when the fetched list is null or empty, so the stored categories
        // survive an empty fetch.
        if (needReloadCategory && cs != null && cs.size() > 0) {
            categoryDao.deleteAllCategories();
            categoryDao.saveCategories(cs);
        }
        return cs;
    }

}
