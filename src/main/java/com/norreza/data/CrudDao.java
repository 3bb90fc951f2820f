/*
 * Generic create, read and delete layer over the ORMLite Dao that BaseDao obtains. Each method
 * catches the database error, reports it to Crashlytics and returns a neutral value instead of
 * throwing: 0 for counts, a status with both flags false, or null for lookups. Callers must
 * therefore check for null or zero rather than catch exceptions.
 */
package com.norreza.data;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class CrudDao<D extends Dao<T, ID>, T, ID> extends BaseDao<Dao<T, ID>, T, ID> {

    public CrudDao(final DatabaseHelper helper, final Class<T> classType) throws SQLException {
        super(helper, classType);
    }

    /**
     * Returns the row count that ORMLite reports. It is 0 both when nothing matched and when the
     * delete threw.
     */
    public int delete(T entity) {
        int res = 0;
        try {
            res = dao.delete(entity);
        } catch (SQLException e) {
            Crashlytics.logException(e);
        }
        return res;
    }

    public int deleteAll(Collection<T> entities) {
        int res = 0;
        try {
            res = dao.delete(entities);
        } catch (SQLException e) {
            Crashlytics.logException(e);
        }
        return res;
    }

    public Dao.CreateOrUpdateStatus createOrUpdate(T entity) {
        // This default status (not created, not updated, 0 lines changed) is what callers get back
        // when createOrUpdate throws, so both flags being false marks a failure.
        Dao.CreateOrUpdateStatus res = new Dao.CreateOrUpdateStatus(false, false, 0);
        try {
            res = dao.createOrUpdate(entity);
        } catch (SQLException e) {
            Crashlytics.logException(e);
        }
        return res;
    }

    /**
     * Saves the entities one at a time, so one failure does not stop the rest. The result counts
     * the calls that did not throw: for 5 entities where the 3rd throws, it returns 4. A null list
     * throws NullPointerException at size(), outside the try.
     */
    public int createOrUpdateAll(List<T> entities) {
        int res = 0;
        for(int a = 0; a < entities.size();a++) {
            try {
                T entity = entities.get(a);
                dao.createOrUpdate(entity);
                res++;
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        return res;
    }

    /**
     * Returns null both for an id with no row and for a query that threw.
     */
    public T getById(ID id) {
        T ret = null;
        try {
            ret = dao.queryForId(id);
        } catch (SQLException e) {
            Crashlytics.logException(e);
        }
        return ret;
    }

    /**
     * Returns null only when the query threw. Callers must treat that apart from a list with no
     * matches.
     */
    public List<T> findByEq(String key, String value) {
        List<T> ret = null;
        try {
            ret = dao.queryForEq(key, value);
        } catch (SQLException e) {
            Crashlytics.logException(e);
        }
        return ret;
    }

    public List<T> findAll() {
        List<T> ret = null;
        try {
            ret = dao.queryForAll();
        } catch (SQLException e) {
            Crashlytics.logException(e);
        }
        return ret;
    }
}
