/*
 * CRUD data access for Industry entities keyed by String; its constructor passes CrudDao a null
 * helper and a null class.
 */
package com.norreza.data.dao;

import com.j256.ormlite.dao.Dao;
import com.norreza.data.CrudDao;
import com.norreza.data.entities.Industry;

import java.sql.SQLException;

public class IndustryDao extends CrudDao<Dao<Industry, String>, Industry, String> {

    protected IndustryDao() throws SQLException {
        super(null, null);
    }
}
