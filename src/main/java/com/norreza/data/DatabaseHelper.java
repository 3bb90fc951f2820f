/*
 * Opens the app's SQLite database through ORMLite's open helper at schema version 13. On a fresh
 * install, onCreate creates the thirteen entity tables listed there and then deletes two earlier
 * database files from external storage. On a version change, onUpgrade runs every versioned step
 * whose threshold the stored version is below. Both paths catch failures and log them to
 * Crashlytics instead of throwing, so a failed step can leave the schema partly built without
 * stopping the app.
 */
package com.norreza.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.norreza.data.entities.Advertise;
import com.norreza.data.entities.Category;
import com.norreza.data.entities.Country;
import com.norreza.data.entities.Coupon;
import com.norreza.data.entities.Event;
import com.norreza.data.entities.Goodness;
import com.norreza.data.entities.GoodnessPreference;
import com.norreza.data.entities.GoodnessStory;
import com.norreza.data.entities.Industry;
import com.norreza.data.entities.Learning;
import com.norreza.data.entities.Preference;
import com.norreza.data.entities.ProductDeal;
import com.norreza.data.entities.Tip;
import com.norreza.data.entities.User;
import com.norreza.utils.AppLogger;

import java.io.File;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * A different name here opens a separate file, and any data in the previous file is not read.
     */
    private final static String DATABASE_NAME = "norreza103.db";
    /**
     * Raising this number makes the open helper call onUpgrade with the stored version as
     * oldVersion. Each schema change needs a matching oldVersion check there.
     */
    private final static int DATABASE_VERSION = 13;
    private String tag = "NorrezaORMLiteOpenHelper";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file is new. All creates share one try, so the first exception
     * skips the remaining tables and the old-file cleanup.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        AppLogger.i(tag, "onCreate");
        try {
            TableUtils.createTableIfNotExists(connectionSource, Country.class);
            TableUtils.createTableIfNotExists(connectionSource, Advertise.class);
            TableUtils.createTableIfNotExists(connectionSource, Tip.class);
            TableUtils.createTableIfNotExists(connectionSource, Preference.class);
            TableUtils.createTableIfNotExists(connectionSource, Industry.class);
            TableUtils.createTableIfNotExists(connectionSource, Coupon.class);
            TableUtils.createTableIfNotExists(connectionSource, Category.class);
            TableUtils.createTableIfNotExists(connectionSource, Learning.class);
            TableUtils.createTableIfNotExists(connectionSource, Goodness.class);
            TableUtils.createTableIfNotExists(connectionSource, Event.class);
            TableUtils.createTableIfNotExists(connectionSource, ProductDeal.class);
            TableUtils.createTableIfNotExists(connectionSource, GoodnessPreference.class);
            TableUtils.createTableIfNotExists(connectionSource, GoodnessStory.class);
            migrateOldData();
            Crashlytics.log("DB Created successfully");
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * Only deletes the files norreza101.db and norreza102.db under the hidden folder on external
     * storage. No rows are copied into the new database.
     */
    private void migrateOldData() {
        AppLogger.i(tag, "migrateData");
        deleteOldDb(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Norreza/databases/norreza101.db");
        deleteOldDb(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Norreza/databases/norreza102.db");
    }

    /**
     * Deletes only when the path exists and is a regular file, so a directory at that path is left
     * alone. Success, failure and absence each leave their own Crashlytics breadcrumb.
     */
    private void deleteOldDb(String path) {
        AppLogger.i(tag, "deleteOldDB " + path);
        File exDb = new File(path);
        if (exDb.exists() && exDb.isFile()) {
            if (exDb.delete()) {
                Crashlytics.log("Old DB deleted successfully" + path);
            } else {
                Crashlytics.log("Failed to delete Old DB at: " + path);
            }
        } else {
            Crashlytics.log("No Db found to delete " + path);
        }
    }

    /**
     * The checks are cumulative and run in order. A database at version 3 skips the first two and
     * runs every step from the check below 4 through the one below 10. That drops and recreates
     * Coupon, Event and Goodness (Goodness twice), then adds ProductDeal, GoodnessPreference and
     * GoodnessStory. Dropping a table discards its rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            if(oldVersion < 2) {
                // The true argument tells ORMLite to ignore errors, so a missing User table does
                // not abort the upgrade. User is not recreated here or in onCreate.
                TableUtils.dropTable(connectionSource, User.class, true);
            }
            if (oldVersion < 3) {
                TableUtils.createTableIfNotExists(connectionSource, Goodness.class);
            }
            if (oldVersion < 4) {
                TableUtils.dropTable(connectionSource, Coupon.class, true);
                TableUtils.createTableIfNotExists(connectionSource, Coupon.class);
                TableUtils.createTableIfNotExists(connectionSource, Event.class);
            }
            if(oldVersion < 5) {
                TableUtils.dropTable(connectionSource, Goodness.class, true);
                TableUtils.createTableIfNotExists(connectionSource, Goodness.class);
            }
            if (oldVersion < 7) {
                TableUtils.dropTable(connectionSource, Event.class, true);
                TableUtils.createTableIfNotExists(connectionSource, Event.class);
            }
            if(oldVersion < 8) {
                TableUtils.dropTable(connectionSource, Goodness.class, true);
                TableUtils.createTableIfNotExists(connectionSource, Goodness.class);
            }
            if(oldVersion < 9) {
                TableUtils.createTableIfNotExists(connectionSource, ProductDeal.class);
            }
            // Below 10, both tables are created fresh. Versions 10 to 12 rebuild only
            // GoodnessStory and lose its rows. At 13, neither branch runs.
            if(oldVersion < 10) {
                TableUtils.createTableIfNotExists(connectionSource, GoodnessPreference.class);
                TableUtils.createTableIfNotExists(connectionSource, GoodnessStory.class);
            } else if(oldVersion == 10 || oldVersion == 11 || oldVersion == 12){
                // Recreate the GoodnessStory table for older schema versions
                TableUtils.dropTable(connectionSource, GoodnessStory.class, true);
                TableUtils.createTableIfNotExists(connectionSource, GoodnessStory.class);
            }
        } catch (Exception e) {
            // Because the exception is caught, onUpgrade returns normally and the open helper
            // records the new version. The steps after the failing one are not attempted again on
            // later opens.
            Crashlytics.logException(e);
        }
    }

}
