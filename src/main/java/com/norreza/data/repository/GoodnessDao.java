package com.norreza.data.repository;

import com.norreza.data.CouponStore;
import com.norreza.data.DatabaseHelper;
import com.norreza.data.entities.Goodness;

import java.util.List;

/**
 * Goodness access layer over its own CouponStore built from the helper.
 */
public class GoodnessDao {
    private com.norreza.data.dao.GoodnessDao dao;
    private CouponStore store;

    public GoodnessDao(DatabaseHelper dbHelper) {
        store   = new CouponStore(dbHelper);
        dao     = store.getGoodnessDao();
    }
    public void saveAll(List<Goodness> preferences) {
        dao.createOrUpdateAll(preferences);
    }

    /**
     * The key is passed through as a category id, so results are all entries under that category.
     */
    public List<Goodness> findByKey(String key) {
        return dao.findByCategoryId(key);
    }

    /**
     * Empties the entire Goodness table, not only rows from one category.
     */
    public void deleteAll(){
        store.clearTable(Goodness.class);
    }
}
