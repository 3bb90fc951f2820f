/*
 * CRUD data access for Tip entities keyed by String; its constructor gives CrudDao a null helper
 * and class.
 */
package com.norreza.data.dao;

import com.j256.ormlite.dao.Dao;
import com.norreza.data.CrudDao;
import com.norreza.data.entities.Tip;

import java.sql.SQLException;

public class TipDao extends CrudDao<Dao<Tip, String>, Tip, String> {

    protected TipDao() throws SQLException {
        super(null, null);
    }
}
