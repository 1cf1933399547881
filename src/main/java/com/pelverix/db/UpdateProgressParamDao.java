/*
 * Queries and saves UpdateProgressParam rows keyed by a String id through an ORMLite Dao that is
 * fetched lazily from the injected DBHelper. Listing filters on the userId column, and saving
 * inserts or replaces by id.
 */
package com.pelverix.db;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.model.UpdateProgressParam;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

@Singleton
public class UpdateProgressParamDao {
    @Inject
    DBHelper dbHelper;

    Dao<UpdateProgressParam, String> dao = null;

    public List<UpdateProgressParam> listByUserId(String userId) throws Exception {
        QueryBuilder<UpdateProgressParam, String> qb = getDao().queryBuilder();
        // Matches the userId column exactly; a user with no rows gives an empty list.
        qb.setWhere(qb.where().eq("userId", userId));
        return qb.query();
    }

    /**
     * One row per book and user (sid): a later save replaces the earlier one.
     */
    public void saveParam(UpdateProgressParam param) throws Exception {
        if (param == null) {
            return;
        }
        // Whether the row is replaced or a new one is added depends only on the String id.
        getDao().createOrUpdate(param);
    }

    /**
     * Fetches the Dao on first use and caches it in the field.
     */
    private Dao<UpdateProgressParam, String> getDao() throws Exception {
        if (dao == null) {
            dao = dbHelper.getDao(UpdateProgressParam.class);
        }
        return dao;
    }
}
