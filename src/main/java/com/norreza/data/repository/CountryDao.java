/*
 * Saves and lists Country rows through a DAO taken from a CouponStore that the constructor creates
 * and then discards, keeping only the DAO.
 */
package com.norreza.data.repository;

import com.norreza.data.CouponStore;
import com.norreza.data.DatabaseHelper;
import com.norreza.data.entities.Country;

import java.util.List;

public class CountryDao {
    private com.norreza.data.dao.CountryDao dao;

    public CountryDao(DatabaseHelper dbHelper) {
        CouponStore store = new CouponStore(dbHelper);
        dao          = store.getCouponDao();
    }

    public void saveAll(List<Country> list) {
        dao.createOrUpdateAll(list);
    }

    public List<Country> getAllCountries() {
        return dao.findAll();
    }
}
