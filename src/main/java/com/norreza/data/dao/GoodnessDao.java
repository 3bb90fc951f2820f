/*
 * CRUD data access for Goodness entities keyed by String, with one extra lookup by category.
 */
package com.norreza.data.dao;

import com.j256.ormlite.dao.Dao;
import com.norreza.data.CrudDao;
import com.norreza.data.DatabaseHelper;
import com.norreza.data.entities.Goodness;

import java.sql.SQLException;
import java.util.List;

public class GoodnessDao extends CrudDao<Dao<Goodness, String>, Goodness, String> {

    public GoodnessDao(DatabaseHelper helper) throws SQLException {
        super(helper, Goodness.class);
    }

    /**
     * Delegates to the inherited findByEq with the categoryId column and the given id.
     */
    public List<Goodness> findByCategoryId(String id) {
        return findByEq("categoryId", id);
    }
}
