/*
 * CRUD data access for User entities keyed by String; its constructor gives CrudDao a null helper
 * and class.
 */
package com.norreza.data.dao;

import com.j256.ormlite.dao.Dao;
import com.norreza.data.CrudDao;
import com.norreza.data.entities.User;

import java.sql.SQLException;

public class UserDao extends CrudDao<Dao<User, String>, User, String> {

    protected UserDao() throws SQLException {
        super(null, null);
    }
}
