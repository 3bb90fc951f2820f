/*
 * CRUD data access for Event entities keyed by String; the constructor hands the DatabaseHelper
 * and Event.class to CrudDao.
 */
package com.norreza.data.dao;

import com.j256.ormlite.dao.Dao;
import com.norreza.data.CrudDao;
import com.norreza.data.DatabaseHelper;
import com.norreza.data.entities.Event;

import java.sql.SQLException;

public class EventDao extends CrudDao<Dao<Event, String>, Event, String> {

    public EventDao(DatabaseHelper helper) throws SQLException {
        super(helper, Event.class);
    }
}
