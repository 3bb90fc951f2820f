/*
 * Base for the data-access wrappers. The constructor asks the helper for the ORMLite Dao of the
 * given entity class, then keeps both the Dao and the helper for subclasses.
 */
package com.norreza.data;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class BaseDao<D extends Dao<T, ID>, T, ID> {
    protected D dao;
    protected DatabaseHelper dbHelper;

    public BaseDao(DatabaseHelper helper, Class<T> classType) throws
            SQLException {
        this.dao = (D) helper.getDao(classType);
        this.dbHelper = helper;
    }
}
