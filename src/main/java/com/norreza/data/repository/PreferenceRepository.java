/*
 * Loads and saves the full list of Preference rows through a DAO taken once from a CouponStore
 * built in the constructor.
 */
package com.norreza.data.repository;

import com.norreza.data.CouponStore;
import com.norreza.data.DatabaseHelper;
import com.norreza.data.entities.Preference;

import java.util.List;

public class PreferenceRepository {
    private com.norreza.data.dao.PreferenceDao dao;

    public PreferenceRepository(DatabaseHelper dbHelper) {
        CouponStore store       = new CouponStore(dbHelper);
        dao                     = store.getProductDealDao();
    }

    public List<Preference> load() {
        return dao.findAll();
    }


    /**
     * Takes the whole list at once; there is no single-item save.
     */
    public void save(List<Preference> preferences) {
        dao.createOrUpdateAll(preferences);
    }
}
