/*
 * Replaces and reads the Learning table: deleteAll clears it by class through the kept
 * CouponStore, while insertAll and getAll go through the DAO taken from that store.
 */
package com.norreza.data.repository;

import com.norreza.data.CouponStore;
import com.norreza.data.DatabaseHelper;
import com.norreza.data.entities.Learning;

import java.util.List;

public class LearningDao {
    private com.norreza.data.dao.LearningDao dao;
    private CouponStore store;

    public LearningDao(DatabaseHelper dbHelper) {
        store = new CouponStore(dbHelper);
        dao      = store.getAdvertiseDao();
    }

    public void deleteAll() {
        store.clearTable(Learning.class);
    }
    public void insertAll(List<Learning> learnings) {
        dao.createOrUpdateAll(learnings);
    }
    public List<Learning> getAll() {
        return dao.findAll();
    }
}
