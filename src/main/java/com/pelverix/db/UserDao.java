/*
 * Stores users keyed by a string id that is queried as a cell phone value. It lists, looks up,
 * saves and deletes users, one or all, through a DAO fetched lazily from the injected DBHelper.
 */
package com.pelverix.db;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.model.User;
import com.pelverix.util.StringUtil;
import com.j256.ormlite.dao.Dao;

import java.util.List;

@Singleton
public class UserDao {
    @Inject
    DBHelper dbHelper;

    Dao<User, String> dao = null;

    public List<User> listAll() throws Exception {
        return getDao().queryForAll();
    }

    public User getUser(String cellPhone) throws Exception {
        // Tries the id as given, then its lower-cased form when that differs; for example, "AbC"
        // misses and "abc" is tried, while "abc" costs one query only.
        User u = getDao().queryForId(cellPhone);
        String tmp = StringUtil.toLowerSafe(cellPhone);
        return u == null && !cellPhone.equals(tmp) ? getDao().queryForId(tmp) : u;
    }

    public void saveUser(User u) throws Exception {
        // A null user is ignored; otherwise the row with the same id is inserted or replaced.
        if (u == null) {
            return;
        }
        getDao().createOrUpdate(u);
    }

    public void deleteUser(String cellPhone) throws Exception {
        getDao().deleteById(cellPhone);
    }

    public boolean deleteAll() throws Exception {
        // Deletes every row, returning true when at least one was removed and false for an empty
        // table.
        int num = getDao().deleteBuilder().delete();
        return num > 0;
    }

    private Dao<User, String> getDao() throws Exception {
        if (dao == null) {
            dao = dbHelper.getDao(User.class);
        }
        return dao;
    }
}
