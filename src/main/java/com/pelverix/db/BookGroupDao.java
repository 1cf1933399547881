/*
 * Singleton ORMLite access to book groups, with the Dao created lazily from the injected DBHelper.
 * After a group is created or groups are deleted, the whole group table is serialized to JSON and
 * written to the group config path. When the table is empty, no file is written and any earlier
 * file stays as it was.
 */
package com.pelverix.db;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.model.BookGroup;
import com.pelverix.util.PathUtil;
import com.j256.ormlite.dao.Dao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Singleton
public class BookGroupDao {

	@Inject
	DBHelper dbHelper;

	Dao<BookGroup, Integer> groupDao = null;

	public List<BookGroup> getAllGroups() throws Exception {
		return getDao().queryForAll();
	}

	/**
	 * Keys are the group ids converted to strings.
	 */
	public Map<String, BookGroup> getGroupMap() throws Exception {
		Map<String, BookGroup> map = new HashMap<>();
		List<BookGroup> list = getDao().queryForAll();
		if (list != null && list.size() > 0) {
			for (BookGroup b : list) {
				map.put(String.valueOf(b.getGroupId()), b);
			}
		}
		return map;
	}

	public BookGroup getGroupById(int groupId) throws Exception {
		return getDao().queryForId(groupId);
	}

	/**
	 * A query error is printed and returns null instead of throwing.
	 */
	public List<BookGroup> getGroupsByName(String groupName) throws Exception {
		List<BookGroup> list = null;
		try {
			Map<String, Object> map = new HashMap<>();
			map.put("groupName", groupName);
			list = getDao().queryForFieldValues(map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Groups are unique by name. If a group with the same name is stored, that stored group is
	 * returned and the argument is not written. A failed lookup counts as no match. A null group
	 * returns null.
	 */
	public BookGroup saveGroup(BookGroup group) throws Exception {
		if (group != null) {
			Map<String, Object> map = new HashMap<>();
			map.put("groupName", group.getGroupName());
			List<BookGroup> list = null;
			try {
				list = getDao().queryForFieldValues(map);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
			getDao().createOrUpdate(group);
			backupGroups();
		}
		return group;
	}

	public void deleteGroups(List<Integer> groups) throws Exception {
		getDao().deleteIds(groups);
		backupGroups();
	}

	/**
	 * Errors while reading or writing are printed and swallowed, so a failed backup never fails
	 * the save or delete that triggered it.
	 */
	private void backupGroups() {
		try {
			List<BookGroup> list = getAllGroups();
			if (list != null && list.size() != 0) {
				String json = GsonUtil.getGson().toJson(list);
				IOUtil.saveFileForText(PathUtil.getBookGroupConfPath(), json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private Dao<BookGroup, Integer> getDao() throws Exception {
        if (groupDao == null) {
            groupDao = dbHelper.getDao(BookGroup.class);
        }
        return groupDao;
    }
}
