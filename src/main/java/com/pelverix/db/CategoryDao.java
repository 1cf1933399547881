/*
 * Singleton ORMLite access to cached categories, each stamped with the time it was saved, with the
 * Dao created lazily from the injected DBHelper. Reads return only the categories saved within the
 * last 48 hours.
 */
package com.pelverix.db;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.model.Category;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class CategoryDao {

	@Inject
	DBHelper dbHelper;

	Dao<Category, Integer> categoryDao = null;

	public List<Category> getRecentCategories() throws Exception {
		List<Category> raw = getDao().queryForAll();
		List<Category> ls = new ArrayList<>();
		long now = System.currentTimeMillis();
		for (Category c : raw) {
			// 172800000 ms is 48 hours, so entries older than two days are filtered out here but
			// stay in the table.
			if (now - c.getCreateTime() < 172800000) {
				ls.add(c);
			}
		}
		return ls;
	}

	public void saveCategories(List<Category> categories)throws Exception{
		// Every category in one call gets the same timestamp, so the whole batch expires together.
		long now = System.currentTimeMillis();
		for (Category c : categories) {
			c.setCreateTime(now);
			getDao().createOrUpdate(c);
		}
	}

	public int deleteAllCategories() throws Exception {
		DeleteBuilder<Category, Integer> db = getDao().deleteBuilder();
		Where<Category, Integer> w = db.where();
		// Deletes every row with a positive _id and returns the number of rows removed.
		w.gt("_id", 0);
		return db.delete();
	}

    private Dao<Category, Integer> getDao() throws Exception {
        if (categoryDao == null) {
            categoryDao = dbHelper.getDao(Category.class);
        }
        return categoryDao;
    }
}
