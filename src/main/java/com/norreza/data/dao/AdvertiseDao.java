/*
 * CRUD data access for Advertise entities keyed by String; its constructor passes CrudDao a null
 * helper and a null entity class.
 */
package com.norreza.data.dao;

import com.j256.ormlite.dao.Dao;
import com.norreza.data.CrudDao;
import com.norreza.data.entities.Advertise;

import java.sql.SQLException;

public class AdvertiseDao extends CrudDao<Dao<Advertise, String>, Advertise, String> {

    protected AdvertiseDao() throws SQLException {
        super(null, null);
    }
}
