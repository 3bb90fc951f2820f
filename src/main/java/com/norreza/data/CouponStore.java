/*
 * Gives the app one DatabaseHelper-backed source for its DAO wrappers, plus a way to empty a whole
 * table. Each getter builds its wrapper on the first call, caches it in a field and returns the
 * cached one after that. If building fails, the exception is logged to Crashlytics and the getter
 * returns null. Because the field stays null, the next call tries again. The type each getter
 * returns is the one in its signature, which does not always match the getter's name: getCouponDao
 * yields a CountryDao and getEventDao a CouponDao.
 */
package com.norreza.data;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.table.TableUtils;
import com.norreza.data.dao.AdvertiseDao;
import com.norreza.data.dao.CategoryDao;
import com.norreza.data.dao.CountryDao;
import com.norreza.data.dao.CouponDao;
import com.norreza.data.dao.EventDao;
import com.norreza.data.dao.GoodnessDao;
import com.norreza.data.dao.GoodnessPreferenceDao;
import com.norreza.data.dao.IndustryDao;
import com.norreza.data.dao.LearningDao;
import com.norreza.data.dao.PreferenceDao;
import com.norreza.data.dao.ProductDealDao;
import com.norreza.data.dao.TipDao;
import com.norreza.data.dao.UserDao;

public class CouponStore {
    /**
     * Every wrapper this store builds and clearTable share this helper, so all of them work on the
     * one database it opens.
     */
    private DatabaseHelper dbHelper;

    private CountryDao couponDao = null;
    private PreferenceDao productDealDao = null;
    private CouponDao eventDao = null;
    private ProductDealDao userDao = null;
    private EventDao countryDao = null;
    private LearningDao advertiseDao = null;
    private CategoryDao preferenceDao = null;
    private GoodnessDao goodnessDao = null;
    private UserDao tipDao = null;
    private GoodnessPreferenceDao goodnessStoryDao = null;
    private TipDao learningDao = null;
    private IndustryDao categoryDao = null;
    private AdvertiseDao industryDao = null;

    public CouponStore(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Deletes all rows of the table mapped to clazz through the helper's connection source and
     * leaves the table itself in place. Any failure is logged and swallowed, so the caller gets no
     * sign that nothing was cleared.
     */
    public <T> void clearTable(Class<T> clazz) {
        try {
            TableUtils.clearTable(dbHelper.getConnectionSource(), clazz);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Lazy pattern shared by every getter below. The first call constructs the wrapper, which
     * fetches its ORMLite Dao through BaseDao. Later calls return the same instance. If
     * construction throws, null comes back and a later call retries.
     */
    public CountryDao getCouponDao() {
        try {
            if (couponDao == null) {
                couponDao = new CountryDao(dbHelper);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return couponDao;
    }

    /**
     * Returns a PreferenceDao, cached in productDealDao.
     */
    public PreferenceDao getProductDealDao() {
        try {
            if (productDealDao == null) {
                productDealDao = new PreferenceDao(dbHelper);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return productDealDao;
    }

    public CouponDao getEventDao() {
        try {
            if (eventDao == null) {
                eventDao = new CouponDao(dbHelper);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return eventDao;
    }

    /**
     * Returns a ProductDealDao, cached in userDao.
     */
    public ProductDealDao getUserDao() {
        try {
            if (userDao == null) {
                userDao = new ProductDealDao(dbHelper);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return userDao;
    }

    /**
     * Returns an EventDao, cached in countryDao.
     */
    public EventDao getCountryDao() {
        try {
            if (countryDao == null) {
                countryDao = new EventDao(dbHelper);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return countryDao;
    }

    /**
     * Returns a LearningDao, cached in advertiseDao.
     */
    public LearningDao getAdvertiseDao() {
        try {
            if (advertiseDao == null) {
                advertiseDao = new LearningDao(dbHelper);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return advertiseDao;
    }

    /**
     * Returns a CategoryDao, cached in preferenceDao.
     */
    public CategoryDao getPreferenceDao() {
        try {
            if (preferenceDao == null) {
                preferenceDao = new CategoryDao(dbHelper);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return preferenceDao;
    }

    public GoodnessDao getGoodnessDao() {
        try {
            if (goodnessDao == null) {
                goodnessDao = new GoodnessDao(dbHelper);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return goodnessDao;
    }

    /**
     * Returns a GoodnessPreferenceDao, cached in goodnessStoryDao.
     */
    public GoodnessPreferenceDao getGoodnessStoryDao() {
        try {
            if (goodnessStoryDao == null) {
                goodnessStoryDao = new GoodnessPreferenceDao(dbHelper);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return goodnessStoryDao;
    }
}
