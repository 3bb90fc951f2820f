/*
 * Repository for Category rows: the constructor wraps the helper in a new CouponStore and keeps a
 * DAO from it, which insertAll and getAll use.
 */
package com.norreza.data.repository;

import com.norreza.data.CouponStore;
import com.norreza.data.DatabaseHelper;
import com.norreza.data.entities.Category;

import java.util.List;

public class CategoryDao {
    private com.norreza.data.dao.CategoryDao dao;
    private CouponStore store;

    public CategoryDao(DatabaseHelper dbHelper) {
        store      = new CouponStore(dbHelper);
        dao        = store.getPreferenceDao();
    }

    /**
     * Clears the table by entity class through the store rather than through the DAO.
     */
    public void deleteAll() {
        store.clearTable(Category.class);
    }
    public void insertAll(List<Category> list) {
        dao.createOrUpdateAll(list);
    }
    public List<Category> getAll() {
        return dao.findAll();
    }
}
