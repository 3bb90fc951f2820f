/*
 * Adds, removes, lists and bulk-saves ProductDeal rows; each method delegates to the DAO that the
 * constructor obtains from a new CouponStore.
 */
package com.norreza.data.repository;

import com.norreza.data.dao.ProductDealDao;
import com.norreza.data.CouponStore;
import com.norreza.data.DatabaseHelper;
import com.norreza.data.entities.ProductDeal;

import java.util.List;

public class ProductDealRepository {
    private ProductDealDao dao;
    private CouponStore store;

    public ProductDealRepository(DatabaseHelper dbHelper) {
        store = new CouponStore(dbHelper);
        dao   = store.getUserDao();
    }

    public void removeItem(ProductDeal productDeal) {
        dao.delete(productDeal);
    }

    public List<ProductDeal> getItems() {
        return dao.findAll();
    }

    /**
     * addItem uses createOrUpdate, the single-item counterpart of the createOrUpdateAll call in
     * saveAll, rather than a separate create.
     */
    public void addItem(ProductDeal dashboard) {
        dao.createOrUpdate(dashboard);
    }

    public void saveAll(List<ProductDeal> dashboards) {
        dao.createOrUpdateAll(dashboards);
    }
}
