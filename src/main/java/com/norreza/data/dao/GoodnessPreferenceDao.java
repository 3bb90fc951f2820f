/*
 * CRUD data access for GoodnessPreference entities keyed by String; the constructor hands the
 * DatabaseHelper and GoodnessPreference.class to CrudDao.
 */
package com.norreza.data.dao;

import com.j256.ormlite.dao.Dao;
import com.norreza.data.CrudDao;
import com.norreza.data.DatabaseHelper;
import com.norreza.data.entities.GoodnessPreference;

import java.sql.SQLException;

public class GoodnessPreferenceDao extends CrudDao<Dao<GoodnessPreference, String>, GoodnessPreference, String> {

    public GoodnessPreferenceDao(DatabaseHelper helper) throws SQLException {
        super(helper, GoodnessPreference.class);
    }
}
