/*
 * CRUD data access for ProductDeal entities keyed by String; the constructor hands the
 * DatabaseHelper and ProductDeal.class to CrudDao.
 */
package com.norreza.data.dao;

import com.j256.ormlite.dao.Dao;
import com.norreza.data.CrudDao;
import com.norreza.data.DatabaseHelper;
import com.norreza.data.entities.ProductDeal;

import java.sql.SQLException;

public class ProductDealDao extends CrudDao<Dao<ProductDeal, String>, ProductDeal, String> {

    public ProductDealDao(DatabaseHelper helper) throws SQLException {
        super(helper, ProductDeal.class);
    }
}
