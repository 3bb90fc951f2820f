/*
 * Stores, deletes and queries Coupon rows through one DAO obtained in the constructor from a new
 * CouponStore; every method is a single delegation to that DAO.
 */
package com.norreza.data.repository;

import com.norreza.data.DatabaseHelper;
import com.norreza.data.CouponStore;
import com.norreza.data.entities.Coupon;

import java.util.List;

public class CouponRepository {
    private com.norreza.data.dao.CouponDao dao;

    public CouponRepository(DatabaseHelper dbHelper) {
        CouponStore store   = new CouponStore(dbHelper);
        dao                 = store.getEventDao();
    }

    public void saveAll(List<Coupon> coupons) {
        dao.createOrUpdateAll(coupons);
    }

    public void save(Coupon coupon) {
        dao.createOrUpdate(coupon);
    }

    public void deleteAll(List<Coupon> coupons) {
        dao.deleteAll(coupons);
    }

    public void delete(Coupon coupon) {
        dao.delete(coupon);
    }

    /**
     * The same code is passed to both finders: this method uses the with-URL query and
     * getInStoreCoupons the without-URL one.
     */
    public List<Coupon> getOnlineCoupons(String code) {
        return dao.findCouponsWithUrl(code);
    }

    public List<Coupon> getInStoreCoupons(String code) {
        return dao.findCouponsWithoutUrl(code);
    }
}
