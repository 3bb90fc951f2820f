/*
 * CRUD data access for Preference entities keyed by String; the constructor hands the
 * DatabaseHelper and Preference.class to CrudDao.
 */
package com.norreza.data.dao;

import com.j256.ormlite.dao.Dao;
import com.norreza.data.CrudDao;
import com.norreza.data.DatabaseHelper;
import com.norreza.data.entities.Preference;

import java.sql.SQLException;

public class PreferenceDao extends CrudDao<Dao<Preference, String>, Preference, String> {

    public PreferenceDao(DatabaseHelper helper) throws SQLException {
        super(helper, Preference.class);
    }
}
