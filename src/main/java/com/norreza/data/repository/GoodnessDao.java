/*
 * Caches Goodness rows: insertAll writes a list through the DAO, getByStoryId filters on storyId,
 * and deleteAll empties the whole table through the store.
 */
package com.norreza.data.repository;

import com.norreza.data.CouponStore;
import com.norreza.data.DatabaseHelper;
import com.norreza.data.entities.Goodness;

import java.util.List;

public class GoodnessDao {
    private com.norreza.data.dao.GoodnessDao dao;
    private CouponStore store;

    public GoodnessDao(DatabaseHelper dbHelper) {
        store   = new CouponStore(dbHelper);
        dao     = store.getGoodnessDao();
    }
    public void insertAll(List<Goodness> preferences) {
        dao.createOrUpdateAll(preferences);
    }

    /**
     * The cached pages of one story.
     */
    public List<Goodness> getByStoryId(String storyId) {
        // storyId is a string literal not checked at compile time, so renaming the matching
        // Goodness field means updating it here.
        return dao.findByEq("storyId", storyId);
    }

    public void deleteAll(){
        store.clearTable(Goodness.class);
    }
}
