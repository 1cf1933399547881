/*
 * Singleton ORMLite access to bookmarks, with the Dao created lazily from the injected DBHelper.
 * Each successful insert or delete is followed by writing all bookmarks as JSON to the bookmark
 * config path. When the table is empty, that write is skipped.
 */
package com.pelverix.db;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.model.Bookmark;
import com.pelverix.util.PathUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

@Singleton
public class BookMarkDao {

	@Inject
	DBHelper dbHelper;

	Dao<Bookmark, String> bookmarkDao = null;

	public List<Bookmark> getBookmarksByBookId(String bookId) throws Exception {
		QueryBuilder<Bookmark, String> qb = getDao().queryBuilder();
		qb.setWhere(qb.where().eq("bookId", bookId));
		return qb.query();
	}

	/**
	 * Only inserts: if a bookmark with the same uuid already exists, nothing is written. A lookup
	 * error is ignored and treated as "not found", so the insert is still attempted.
	 */
	public void saveBookmark(Bookmark bookmark) throws Exception {
		if (bookmark != null) {
			Bookmark rs = null;
			try {
				rs = getDao().queryForId(bookmark.getUuid());
			} catch (Exception e) {

			}
			if (rs == null) {
				Dao.CreateOrUpdateStatus status = getDao().createOrUpdate(bookmark);
				if (status != null && (status.isCreated() || status.isUpdated())) {
					backupBookmarks();
				}
			}
		}
	}

	public void deleteBookmarksByBookId(String bookId) throws Exception {
		DeleteBuilder<Bookmark, String> db = getDao().deleteBuilder();
		db.setWhere(db.where().eq("bookId", bookId));
		int i = db.delete();
		// The backup only runs when at least one row was deleted.
		if (i >= 1) {
			backupBookmarks();
		}
	}

	public void deleteBookmarkByUuid(String uuid) throws Exception {
		int i = getDao().deleteById(uuid);
		if (i >= 1) {
			backupBookmarks();
		}
	}

	private void backupBookmarks() {
		try {
			List<Bookmark> raw = getDao().queryForAll();
			if (raw != null && raw.size() != 0) {
				String json = GsonUtil.getGson().toJson(raw);
				IOUtil.saveFileForText(PathUtil.getBookMarkConfPath(), json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private Dao<Bookmark, String> getDao() throws Exception {
        if (bookmarkDao == null) {
            bookmarkDao = dbHelper.getDao(Bookmark.class);
        }
        return bookmarkDao;
    }

}
