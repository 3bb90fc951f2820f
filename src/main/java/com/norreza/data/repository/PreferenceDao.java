/*
 * Stores GoodnessPreference rows with insertAll, reads them all or one by id, and clears the table
 * by class. The CouponStore is kept because deleteAll uses it rather than the DAO.
 */
package com.norreza.data.repository;

import com.norreza.data.CouponStore;
import com.norreza.data.DatabaseHelper;
import com.norreza.data.entities.GoodnessPreference;

import java.util.List;

public class PreferenceDao {
    private com.norreza.data.dao.GoodnessPreferenceDao dao;
    private CouponStore store;

    public PreferenceDao(DatabaseHelper dbHelper) {
        store   = new CouponStore(dbHelper);
        dao     = store.getGoodnessStoryDao();
    }
    public void insertAll(List<GoodnessPreference> preferences) {
        dao.createOrUpdateAll(preferences);
    }
    public List<GoodnessPreference> getAll() {
        return dao.findAll();
    }
    public GoodnessPreference getById(String id) {
        return dao.getById(id);
    }

    public void deleteAll(){
        store.clearTable(GoodnessPreference.class);
    }
}
