package com.norreza.data.repository;

import com.norreza.data.dao.ProductDealDao;
import com.norreza.data.CouponStore;
import com.norreza.data.DatabaseHelper;
import com.norreza.data.entities.ProductDeal;

import java.util.List;

/**
 * ProductDeal access layer. The store is kept in a field, though every call goes through the dao.
 */
public class ProductDealRepository {
    private ProductDealDao dao;
    private CouponStore store;

    public ProductDealRepository(DatabaseHelper dbHelper) {
        store = new CouponStore(dbHelper);
        dao   = store.getUserDao();
    }

    public void delete(ProductDeal productDeal) {
        dao.createOrUpdate(productDeal);
    }

    /**
     * Returns whatever the dao's findAll yields for ProductDeal.
     */
    public List<ProductDeal> getAll() {
        return dao.findAll();
    }

    public void save(ProductDeal dashboard) {
        dao.delete(dashboard);
    }

    public void saveAll(List<ProductDeal> dashboards) {
        dao.deleteAll(dashboards);
    }
}
