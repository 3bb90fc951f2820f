/*
 * CRUD data access for Learning entities keyed by String; the constructor hands the DatabaseHelper
 * and Learning.class to CrudDao.
 */
package com.norreza.data.dao;

import com.j256.ormlite.dao.Dao;
import com.norreza.data.CrudDao;
import com.norreza.data.DatabaseHelper;
import com.norreza.data.entities.Learning;

import java.sql.SQLException;

public class LearningDao extends CrudDao<Dao<Learning, String>, Learning, String> {

    public LearningDao(DatabaseHelper helper) throws SQLException {
        super(helper, Learning.class);
    }
}
