/*
 * CRUD data access for Category entities keyed by String, built from the given DatabaseHelper with
 * Category.class handed to CrudDao.
 */
package com.norreza.data.dao;

import com.j256.ormlite.dao.Dao;
import com.norreza.data.CrudDao;
import com.norreza.data.DatabaseHelper;
import com.norreza.data.entities.Category;

import java.sql.SQLException;

public class CategoryDao extends CrudDao<Dao<Category, String>, Category, String> {

    public CategoryDao(DatabaseHelper helper) throws SQLException {
        super(helper, Category.class);
    }
}
