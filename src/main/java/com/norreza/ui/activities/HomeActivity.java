package com.norreza.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationServices;
import com.norreza.R;
import com.norreza.analytics.DatabaseInitializer;
import com.norreza.data.entities.Ckpis;
import com.norreza.data.entities.User;
import com.norreza.data.responses.HomeResponse;
import com.norreza.data.responses.RetentionResponse;
import com.norreza.data.responses.UserResponse;
import com.norreza.data.providers.UserProvider;
import com.norreza.campaign.UserPreferences;
import com.norreza.ui.components.SKTextView;
import com.norreza.utils.AppLogger;
import com.norreza.utils.DealManager;
import com.norreza.utils.AppUtils;
import com.norreza.utils.BadgeUtils;
import com.norreza.utils.DateUtils;
import com.norreza.utils.NetworkUtility;
import com.norreza.utils.PreferenceUtility;
import com.norreza.utils.DeviceUtils;
import com.norreza.utils.StringUtility;
import com.norreza.utils.AppEnums;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Home screen: shows ad and prize counts, starts the startup checks, and reports the last known
 * location through Google Play services.
 */
public class HomeActivity extends BaseActivity implements ConnectionCallbacks,
        OnConnectionFailedListener {
    ImageView adsCircleImage, prizeImage, couponImage, settingImage, dealsImage, helpImage;
    RelativeLayout adsView, prizeView, couponView, settingView;
    SKTextView adsNotificationText, prizeNotificationText,
            totalPrizeText;
    ProgressBar progressBar;
    GoogleApiClient googleApiClient;
    Toolbar toolbar;
    boolean isLocationRequested;
    boolean isMandatoryUpdate;

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void initialize() {
        // The startup steps run in this order: push registration, location, prize total, profile,
        // update prompt, terms, Facebook prompt, then retention.
        DeviceUtils.initAwsClient(this);
        // Discover location.
        if (canAccessLocation()) {
            startLocationUpdates();
        }
        setupTotalPrize();
        fetchUserProfile();
        checkAppUpdate();
        checkTermsAndConditions();
        checkFacebookLogin();
        UserPreferences sessionStore = new UserPreferences(this);
        // The retention call is made only when the session store enables the check.
        if (sessionStore.isWithinRetentionPeriod()) {
            requestRetention();
        }
    }

    /**
     * Requests the retention service.
     */
    private void requestRetention() {
        if (NetworkUtility.isNetworkAvailable(HomeActivity.this)) {
            Crashlytics.log(Log.DEBUG, "HomeActivity", "Calling retention service");
            UserProvider.getRetention(this);
        }
    }

    /**
     * Called when the retention service returns with a response.
     *
     * @param response Retention response object model.
     */
    public void onRetentionResponse(final RetentionResponse response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null response or a false status is ignored without any message.
                if (null != response && response.getStatus()) {
                    processRetentionEvents(response);
                }
            }
        });
    }

    /**
     * Processes the retention events on successful service call.
     *
     * @param response RetentionResponse.
     */
    private void processRetentionEvents(RetentionResponse response) {
        List<Ckpis> ckpis = response.result.getCkpis();
        // PROVIDER_SET is read and written back unchanged; a missing set is stored as an empty
        // one.
        Set<String> providerSet = PreferenceUtility.getStringSet(this, "PROVIDER_SET", null);
        if (providerSet == null) {
            providerSet = new HashSet<>();
        }
        // For each KPI, each event fires only while its preference flag is unset. The flags are
        // read here but never set, so any event may fire again on a later run unless the analytics
        // code sets them.
        int count = ckpis.size();
        for (int i = 0; i < count; i++) {
            Ckpis ckpi = ckpis.get(i);
            String name = ckpi.getName();
            if (ckpi.isDays()) {
                if (!PreferenceUtility.getBoolean(this, name + "_RETENTION_EVENT", false)) {
                    DatabaseInitializer.logDaysEvent(this, name);
                }
            }
            if (ckpi.isReferrals()) {
                if (!PreferenceUtility.getBoolean(this, name + "_REFERRAL_EVENT_FIRED", false)) {
                    DatabaseInitializer.logReferralEvent(this, name);
                }
            }
            if (ckpi.isAdViews()) {
                if (!PreferenceUtility.getBoolean(this, name + "_ADVIEW_EVENT_FIRED", false)) {
                    DatabaseInitializer.logAdViewEvent(this, name);
                }
            }
            // The composite event needs all three conditions (days, referrals and ad views) on the
            // same KPI.
            if (ckpi.isDays() && ckpi.isReferrals() && ckpi.isAdViews()) {
                if (!PreferenceUtility.getBoolean(this, name + "_COMPOSITE_EVENT_FIRED", false)) {
                    DatabaseInitializer.logCompositeEvent(this, ckpi.getName());
                }
            }
        }
        PreferenceUtility.putStringSet(this, "PROVIDER_SET", providerSet);
    }

    /**
     * Checks whether to prompt Facebook login.
     */
    private void checkFacebookLogin() {
        if (!hasValidFacebookToken()) {
            // An empty stored "fb_date" means the Facebook prompt has never been shown, so it is
            // shown at once.
            String dateFBPre = PreferenceUtility.getString(this, "fb_date", "");
            AppLogger.log("facebook", "dateFBPre" + dateFBPre);
            if (StringUtility.isNullOrEmptyString(dateFBPre)) {
                AppLogger.log("facebook", "First time login");
                // give option to login
                startFacebookActivity();
            } else {
                AppLogger.log("facebook", "not first time login");
                String today = DateUtils.formatDateSlash(System.currentTimeMillis());

                // After the first time, the prompt shows only on a Wednesday, and not when
                // "fb_date" already equals today's formatted date.
                if (DateUtils.isWednesday() && !today.equalsIgnoreCase(dateFBPre)) {
                    AppLogger.log("facebook", "its wednesday");
                    // check for facebook login if not fetched then show option
                    // to login
                    startFacebookActivity();
                }
            }
        }
    }

    /**
     * Launches Facebook login activity.
     */
    private void startFacebookActivity() {
        Intent facebookIntent = new Intent(this, FacebookActivity.class);
        openActivity(facebookIntent);
    }

    /**
     * Checks for flash deals in progress.
     */
    private void checkForDeals() {
        // A pending deal product id opens the flash deal screen once; it is then cleared so later
        // resumes do not open it again.
        String productId = DealManager.getInstance().getPendingDealId();
        Crashlytics.log(Log.INFO, "HomeActivity", "checkForDeals " + productId);
        if (!StringUtility.isNullOrEmptyString(productId)) {
            Intent intent = new Intent(this, FlashDealActivity.class);
            intent.putExtra("EXTRA_PRODUCT_ID", productId);
            openActivity(intent);
            DealManager.getInstance().setPendingDealId("");
        }
    }

    /**
     * @return True if Facebook token valid otherwise false.
     */
    private boolean hasValidFacebookToken() {
        AccessToken currentToken = AccessToken.getCurrentAccessToken();
        // A null token or an expired token both count as not logged in.
        return currentToken != null && !currentToken.isExpired();
    }

    /**
     * Method to check and promt for app update.
     */
    private void checkAppUpdate() {
        if (AppUtils.isAppOutdated(this) && AppUtils.isVersionCheckDue(this)) {
            // "IS_MANDATORY" decides between a forced and a soft update dialog. It is kept in a
            // field so onResume can show the forced dialog again.
            isMandatoryUpdate = PreferenceUtility.getBoolean(this,
                    "IS_MANDATORY", false);
            if (isMandatoryUpdate) {
                showUpdateDialog(AppEnums.UpdateType.FORCE_UPDATE);
            } else {
                showUpdateDialog(AppEnums.UpdateType.SOFT_UPDATE);
            }
        }
    }

    /**
     * Checks whether to prompt for terms and conditions accepted view.
     */
    private void checkTermsAndConditions() {
        String currentTermsVersion = PreferenceUtility.getString(this,
                "KEY_T_AND_C_VERSION", "");
        AppLogger.log("TC", "currentTermsVersion " + currentTermsVersion);

        // The terms screen shows until the stored accepted version is exactly "2"; empty or older
        // values trigger it.
        if (!"2".equalsIgnoreCase(currentTermsVersion)) {
            showTermsAndConditions();
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        adsView = (RelativeLayout) findViewById(R.id.home_ads_view);

        prizeView = (RelativeLayout) findViewById(R.id.home_prize_view);

        couponView = (RelativeLayout) findViewById(R.id.home_coupon_view);

        settingView = (RelativeLayout) findViewById(R.id.home_setting_view);

        dealsImage = (ImageView) findViewById(R.id.home_deals_image);

        helpImage = (ImageView) findViewById(R.id.home_help_image);

        adsCircleImage = (ImageView) findViewById(R.id.home_ads_circle_imageview);

        prizeImage = (ImageView) findViewById(R.id.home_prize_image);

        settingImage = (ImageView) findViewById(R.id.home_setting_image);

        couponImage = (ImageView) findViewById(R.id.home_coupon_image);

        adsNotificationText = (SKTextView) findViewById(R.id.home_notification_ad_textview);

        prizeNotificationText = (SKTextView) findViewById(R.id.home_notification_prize_textview);

        totalPrizeText = (SKTextView) findViewById(R.id.home_total_prize_textview);

        progressBar = (ProgressBar) findViewById(R.id.loading_bar);

        // MULTIPLY tints the spinner drawable with the app green colour.
        progressBar.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.app_green_color), PorterDuff.Mode.MULTIPLY);

        toolbar = (Toolbar) findViewById(R.id.norreza_toolbar);
        toolbar.setBackground(getResources().getDrawable(R.color.app_dark_green));
        toolbar.setNavigationIcon(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Listeners are set again on every resume. Each click disables its view, and setting a
        // fresh listener makes the view clickable again, so a tap works once per resume.
        setClickListeners();

        checkForDeals();

        fetchHome();

        // A mandatory update shows its dialog again on every resume, so the user cannot get past
        // it by leaving and coming back.
        if (isMandatoryUpdate) {
            showUpdateDialog(AppEnums.UpdateType.FORCE_UPDATE);
        }
    }

    /**
     * Discovers the total prize available to the user.
     */
    private void setupTotalPrize() {
        HomeResponse cachedHome = new UserPreferences(this).getHomeResponse();
        if (cachedHome != null && cachedHome.result != null) {
            updateHomeCounts(cachedHome);
        }
    }

    /**
     * Sets click listeners to the views on Home activity.
     */
    private void setClickListeners() {
        adsCircleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adsCircleImage.setClickable(false);
                onAdsClicked();
            }
        });

        prizeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prizeImage.setClickable(false);
                onPrizeClicked();
            }
        });

        couponImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                couponImage.setClickable(false);
                onCouponClicked();
            }
        });

        settingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingImage.setClickable(false);
                openActivity(SettingActivity.class);
            }
        });

        dealsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealsImage.setClickable(false);
                openActivity(FlashDealActivity.class);
            }
        });

        helpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpImage.setClickable(false);
                openActivity(HelpActivity.class);
            }
        });
    }

    /**
     * Callback method when the user clicks the ADS rupee image view.
     */
    private void onAdsClicked() {
        UserPreferences store = new UserPreferences(this);
        // With no cached home data, a tap only starts a refresh; the user has to tap again once
        // the response arrives.
        if (store.getHomeResponse() == null) {
            fetchHome();
            adsCircleImage.setClickable(true);
        } else {
            // With ads left, one is used up before going to the campaign screen; with none left,
            // the invite dialog is offered.
            if (store.getHomeResponse().result != null
                    && store.getHomeResponse().result.adsCount > 0) {
                decrementAdsCount();
                navigateTo(CampaignActivity.class);
            } else {
                showInviteDialog();
                adsCircleImage.setClickable(true);
            }
        }
    }

    /**
     * Callback method when the user clicks the Prize rupee image view.
     */
    private void onPrizeClicked() {

        openActivity(HistoryActivity.class);

    }

    /**
     * Callback method when the user clicks the Coupon image view.
     */
    private void onCouponClicked() {
        openActivity(CouponSaveActivity.class);
    }

    /**
     * Initializes the home service call.
     */
    private void fetchHome() {
        if (hasNetworkConnection()) {
            UserProvider.getHomeInfo(this);
        }
    }

    /**
     * Shows an Invite friend dialog.
     */
    private void showInviteDialog() {
        // The dialog is skipped while the activity is finishing, since it could not be shown then.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(getString(R.string.earn_chances))
                    .setCancelable(true)
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // Request code 4 identifies the invite screen's result.
                            openActivityForResult(InviteFriendActivity.class, 4);
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Updates the views with the data returned from the service call.
     */
    public void onHomeResponse(final HomeResponse response) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (response != null) {
                    // Every non-null response is cached, even one with a false status; the counts
                    // are refreshed only on success.
                    new UserPreferences(HomeActivity.this).saveHomeResponse(response);
                    if (response.getStatus()) {

                        updateHomeCounts(response);
                    }

                }
            }
        });
    }

    /**
     * Updates home view notifications with the latest data.
     *
     * @param response Home response object model.
     */
    private void updateHomeCounts(HomeResponse response) {
        // The counts hide at zero or below. The app badge mirrors the wins count and is reset to 0
        // when there are none.
        if (response.result.adsCount > 0) {
            adsNotificationText.setVisibility(View.VISIBLE);
            adsNotificationText.setText("" + response.result.adsCount);
        } else {
            adsNotificationText.setVisibility(View.GONE);
        }
        if (response.result.winsCount > 0) {
            prizeNotificationText.setVisibility(View.VISIBLE);
            prizeNotificationText.setText("" + response.result.winsCount);

            BadgeUtils.setBadgeCount(this, response.result.winsCount);

        } else {
            prizeNotificationText.setVisibility(View.GONE);

            BadgeUtils.setBadgeCount(this, 0);
        }
        String formattedPrize = StringUtility.getPrizeWithFormat(this,
                "" + response.result.totalPrize);
        String currency = StringUtility.getUserCurrencySymbol(this);
        totalPrizeText.setText(getString(R.string.total_prize_money,
                formattedPrize, currency));
    }

    /**
     * Decrements the available ad count and updates the home view notification.
     */
    private void decrementAdsCount() {
        UserPreferences sessionStore = new UserPreferences(this);

        HomeResponse homeResponse = sessionStore.getHomeResponse();

        if (homeResponse != null) {
            // Lowers the cached count immediately, with no server call; for example 3 becomes 2.
            // The next home response replaces it.
            homeResponse.result.adsCount--;
            sessionStore.saveHomeResponse(homeResponse);
            if (homeResponse.result.adsCount <= 0) {
                adsNotificationText.setVisibility(View.GONE);
            } else {
                adsNotificationText.setText(String.format("%d",
                        homeResponse.result.adsCount));
            }
        }

    }

    /**
     * Initializes user profile service call.
     */
    private void fetchUserProfile() {
        if (hasNetworkConnection()) {
            Crashlytics.log(Log.DEBUG, "HomeActivity", "Calling getUserProfile service");
            UserProvider.getUserProfile(this);
        }
    }

    /**
     * Called when the user profile service returns a successful response.
     *
     * @param response UserResponse object model returned by service.
     */
    public void onUserProfileResponse(final UserResponse response) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Expects response and result to be non-null. The user is saved even when null;
                // the token update is checked only for a real user.
                User user = response.result.user;
                new UserPreferences(HomeActivity.this).saveUser(user);
                if (user != null) {
                    if (DeviceUtils.needsDeviceRegistration(HomeActivity.this)) {
                        updateDeviceToken();
                    }
                }
            }
        });
    }

    /**
     * Called when the user profile service call returns an error.
     */
    public void onUserProfileError() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Crashlytics.log("getUserProfile, Service Fail ");
            }
        });
    }

    /**
     * Updates the device token to the server by initializing UpdateDeviceToken
     * service call.
     */
    private void updateDeviceToken() {
        UserPreferences sessionStore = new UserPreferences(this);
        String deviceToken = sessionStore.getDeviceToken();
        String endpointArn = sessionStore.getEndpointArn();
        Crashlytics.log(Log.DEBUG, "HomeActivity", "Calling updateDeviceToken service");
        UserProvider.updateDeviceToken(this, deviceToken, endpointArn);
    }

    /**
     * Initialize the location update call to update the user latest user
     * location.
     */
    private void startLocationUpdates() {
        AppLogger.log("HomeActivity", "updateLocation ");
        isLocationRequested = true;

        // The client is only built here; connecting and disconnecting follow onStart and onStop.
        googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks((ConnectionCallbacks) this)
                .addOnConnectionFailedListener((OnConnectionFailedListener) this).addApi(LocationServices.API)
                .build();
        AppLogger.log("Location", "Client Initailized");
    }

    @Override
    public void onConnected(Bundle connectionHint) {

        Crashlytics.log(Log.INFO, "Location", "Client Connected");

        // getLastLocation can return null, for example when no location is known yet; then no
        // update is sent.
        Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

        if (null != location) {

            String latitude = String.valueOf(location.getLatitude());
            String longitude = String.valueOf(location.getLongitude());
            if (NetworkUtility.isNetworkAvailable(this)) {
                Crashlytics.log(Log.DEBUG, "HomeActivity", "Calling updateLngLng ");
                UserProvider.updateLatLng(this, latitude, longitude);
            }
        }

    }

    /**
     * Called when the update location service returns.
     *
     * @param response    UserResponse object model returned by service.
     * @param latitude    Latitude of the location.
     * @param longitude   Longitude of the location.
     */
    public void onLocationUpdated(final UserResponse response,
                                  final String latitude, final String longitude) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Crashlytics.log(Log.INFO, "Location", "updateLngLng success");
                Calendar calendar = Calendar.getInstance();
                // On a successful update, the time and the coordinates are stored together, as
                // strings, for later checks.
                PreferenceUtility.putLong(HomeActivity.this,
                        "LAST_LOCATION_UPDATE_TIME", calendar.getTimeInMillis());

                PreferenceUtility.putString(HomeActivity.this,
                        "LAST_KNOWN_LATITUDE", latitude);

                PreferenceUtility.putString(HomeActivity.this,
                        "LAST_KNOWN_LONGITUDE", longitude);
            }
        });
    }

    @Override
    public void onConnectionSuspended(int cause) {

        Crashlytics.log(Log.WARN, "onConnectionSuspended", String.valueOf(cause));
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

        Crashlytics.log(Log.WARN, "onConnectionFailed", "Error Code" + result.getErrorCode());

    }

    @Override
    public void onStart() {

        super.onStart();
        if (isLocationRequested) {
            Crashlytics.log(Log.INFO, "Location", "connecting client");
            googleApiClient.connect();
        }
    }

    @Override
    public void onStop() {

        super.onStop();

        // The client may never have been built, so it is checked for null before disconnecting.
        if (null != googleApiClient && googleApiClient.isConnected()) {
            Crashlytics.log(Log.INFO, "Location", "disconnecting client");

            googleApiClient.disconnect();
        }

    }

    /**
     * Called when the home service returns with an error.
     */
    public void onHomeError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The error message is shown only when the progress bar exists, that is, after
                // initViews has run.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                    showErrorMessage(getString(R.string.error_home_info));
                }

            }
        });
    }
}
