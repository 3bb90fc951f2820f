/*
 * Queries Coupon rows through the inherited ORMLite dao, splitting them by whether the url column
 * holds a usable value and optionally by industry sector.
 */
package com.norreza.data.dao;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.norreza.data.CrudDao;
import com.norreza.data.DatabaseHelper;
import com.norreza.data.entities.Coupon;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CouponDao extends CrudDao<Dao<Coupon, String>, Coupon, String> {

    public CouponDao(DatabaseHelper helper) throws SQLException {
        super(helper, Coupon.class);
    }

    /**
     * Builds a where clause that tests url for SQL null, an empty string or the literal text
     * "null", chained with selected not equal to 1 and, unless sector is "-1", industrySector
     * equal to sector. A null sector takes the filtering branch. On a SQLException the error is
     * logged to Crashlytics and the initial empty list is returned, never null.
     */
    public List<Coupon> findCouponsWithoutUrl(String sector) {
        List<Coupon> coupons = new ArrayList<>();
        QueryBuilder<Coupon, String> builder = dao.queryBuilder();
        try {
            if (!"-1".equalsIgnoreCase(sector)) {
                builder.where().isNull("url").or().eq("url", "").or().eq("url", "null")
                        .and().not().eq("selected", 1)
                        .and().eq("industrySector", sector);
            } else {
                builder.where().isNull("url").or().eq("url", "").or().eq("url", "null")
                        .and().not().eq("selected", 1);
            }
            coupons = builder.query();
        } catch (SQLException e) {
            Crashlytics.logException(e);
        }
        return coupons;
    }

    /**
     * Joins every condition with and: url must be non-null, non-empty and not the text "null",
     * selected must not be 1, and industrySector must equal sector unless sector is "-1". Failures
     * yield an empty list.
     */
    public List<Coupon> findCouponsWithUrl(String sector) {
        List<Coupon> coupons = new ArrayList<>();
        QueryBuilder<Coupon, String> builder = dao.queryBuilder();
        try {
            if (!"-1".equalsIgnoreCase(sector)) {
                builder.where().isNotNull("url").and().not().eq("url", "").and().not()
                        .eq("url", "null").and().not().eq("selected", 1)
                        .and().eq("industrySector", sector);
            } else {
                builder.where().isNotNull("url").and().not().eq("url", "").and().not()
                        .eq("url", "null").and().not().eq("selected", 1);
            }
            coupons = builder.query();
        } catch (SQLException e) {
            Crashlytics.logException(e);
        }
        return coupons;
    }
}
