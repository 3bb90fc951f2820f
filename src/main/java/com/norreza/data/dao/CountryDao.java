/*
 * CRUD data access for Country entities keyed by String; the constructor hands the DatabaseHelper
 * and Country.class to CrudDao.
 */
package com.norreza.data.dao;

import com.j256.ormlite.dao.Dao;
import com.norreza.data.CrudDao;
import com.norreza.data.DatabaseHelper;
import com.norreza.data.entities.Country;

import java.sql.SQLException;

public class CountryDao extends CrudDao<Dao<Country, String>, Country, String> {

    public CountryDao(DatabaseHelper helper) throws SQLException {
        super(helper, Country.class);
    }
}
