/*
 * Sets up process-wide state when the app process starts and exposes it through static getters.
 * onCreate stores the instance and starts Crashlytics. initialize then loads the raw config
 * properties into an AppConfig, reads ANDROID_ID and the sound string array, and starts Firebase
 * and the AWS mobile client. It also schedules the daily alarm and installs LeakCanary, and Branch
 * is set up last. Every static field stays null, false or 0.0 until its loader or setter runs, so
 * callers reached before onCreate see those defaults.
 */
package com.norreza;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.amazonaws.mobile.AWSMobileClient;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.norreza.config.AppConfig;
import com.norreza.receiver.AlarmScheduler;

import com.squareup.leakcanary.LeakCanary;

import androidx.multidex.MultiDex;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class NorrezaApplication extends Application {
    private static NorrezaApplication instance;
    /**
     * Set and cleared only through markRunning and markStopped; onCreate never touches it, so it
     * starts false.
     */
    private static boolean running;
    private static AppConfig config;
    private static String androidId;
    private static String[] soundArrays;
    /**
     * Fee rates held in memory only; each stays 0.0 until its setter is called, and none is read
     * from config.
     */
    private static double rateOne;
    private static double rateTwo;
    private static double rateThree;

    public static boolean isRunning() {
        return running;
    }

    public static void markRunning() {
        running = true;
    }

    public static void markStopped() {
        running = false;
    }

    private static void loadAndroidId(Context context) {
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext, before onCreate, so classes in secondary dex files can
        // load when initialization code first uses them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {

        super.onCreate();
        instance = this;
        // Started before initialize because initialize and loadConfig call Crashlytics logging.
        Fabric.with(this, new Crashlytics());
        initialize();
        Branch.getAutoInstance(this);


    }

    /**
     * Initialize main application configurations
     */
    private void initialize() {
        loadConfig(this);
        loadAndroidId(this);
        loadSoundArrays(this);
        initServices();
        Crashlytics.log(Log
                .INFO, "NorrezaApplication", "Setting Alarm");
        AlarmScheduler.scheduleDailyAlarm(this.getApplicationContext());
        // In LeakCanary's analyzer process only the install is skipped; everything above,
        // including the alarm, has already run there too.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }
        LeakCanary.install(this);
    }



    /**
     * Initialize other services such as Firebase and AWS MobileClient for initial setup
     */
    private void initServices() {
        FirebaseApp.initializeApp(this.getApplicationContext());
        AWSMobileClient.initializeMobileClientIfNecessary(this.getApplicationContext());
    }

    public static NorrezaApplication getInstance() {
        return instance;
    }

    public String getYoutubeApiKey() {
        return config.getApiKey();
    }

    public String getSinchApplicationKey() {
        return config.getSinchKey();
    }

    public static AppConfig getConfig() {
        return config;
    }

    public static String getAndroidId() {
        return androidId;
    }

    public static String[] getBackgroundTracks() {
        return soundArrays;
    }

    /**
     * Returns rateOne, the field that setPaytmFee writes.
     */
    public static double getTransferFee() {
        return rateOne;
    }

    public static void setPaytmFee(double rateOne) {
        NorrezaApplication.rateOne = rateOne;
    }

    public static void setBankTransferFee(double rateTwo) {
        NorrezaApplication.rateTwo = rateTwo;
    }

    public static double getBankTransferFee() {
        return rateTwo;
    }

    public static double getPocketsTransferFee() {
        return rateThree;
    }

    public static void setPocketsFee(double rateThree) {
        NorrezaApplication.rateThree = rateThree;
    }

    private static void loadConfig(Context context) {
        Properties props = new Properties();

        InputStream stream = context.getResources().openRawResource(R.raw.config);
        // If the stream is null or loading throws, AppConfig is still built from whatever
        // properties were read, so its getters return null for missing keys.
        if (stream != null) {
            try {
                props.load(stream);

            } catch (IOException e) {
                Crashlytics.logException(e);
            }
        }

        config = new AppConfig(props);
    }

    private static void loadSoundArrays(Context context) {
        soundArrays = context
                .getResources()
                .getStringArray(R.array.sound_arrays);
    }
}
