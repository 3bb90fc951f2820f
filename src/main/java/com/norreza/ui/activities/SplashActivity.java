package com.norreza.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.norreza.R;
import com.norreza.campaign.UserPreferences;
import com.norreza.data.entities.User;
import com.norreza.data.providers.ConfigApi;
import com.norreza.data.repository.CountryDao;
import com.norreza.data.providers.UserProvider;
import com.norreza.data.responses.ConfigResponse;
import com.norreza.utils.AppUtils;
import com.norreza.utils.DealManager;
import com.norreza.utils.PreferenceUtility;
import com.norreza.utils.SigningUtils;
import com.norreza.utils.StringUtility;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;

/**
 * The launcher, and the screen notifications restart the app from. It runs the start-up steps
 * (notification channels, the Branch link that opened the app, the app configuration, a pending
 * referral code) and then routes the user: no stored user goes to the tutorial on the first run
 * and to login after that; an unverified user, or one whose DOB is still required, goes to login;
 * everyone else goes to the goodness stories, or to the goodness preferences until those are saved.
 */
public class SplashActivity extends BaseActivity {

    private SmoothProgressBar loadingBar;
    private User user;

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        loadingBar = findViewById(R.id.loading_bar);
    }

    @Override
    public void loadContent() {
        AppUtils.createNotificationChannels(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Branch answers with the parameters of the link (or install referral) that opened the
        // app; a referral code and a flash deal id are kept for the screens that use them.
        Branch.getAutoInstance(this).initSession(this::onBranchSession, getIntent().getData(), this);
    }

    /**
     * Every outcome, error or not, ends in fetchConfigs, so a failed Branch session does not stop
     * start-up. optString gives an empty string for a missing key, which the emptiness checks
     * skip.
     */
    private void onBranchSession(JSONObject referringParams, BranchError error) {
        if (error == null && referringParams != null) {
            String referralCode = referringParams.optString("referral");
            if (!StringUtility.isNullOrEmptyString(referralCode)) {
                // Read by applyReferralOrRoute once the configuration call has answered.
                PreferenceUtility.putString(this, "REFERRED_BY", referralCode);
            }
            String dealId = referringParams.optString("deal");
            if (!StringUtility.isNullOrEmptyString(dealId)) {
                DealManager.getInstance().setPendingDealId(dealId);
            }
        } else if (error != null) {
            Crashlytics.log(Log.WARN, "SplashActivity", "Branch session " + error.getMessage());
        }
        fetchConfigs();
    }

    /**
     * Without a network the base class shows its exit dialog and nothing is requested.
     */
    private void fetchConfigs() {
        // Nothing here routes the user when there is no network; routing happens only in the
        // config callbacks.
        if (isNetworkAvailable()) {
            showProgress(loadingBar);
            Crashlytics.log(Log.DEBUG, "SplashActivity", "Calling getAllConfigs service");
            ConfigApi.fetchAllConfigs(this);
        }
    }

    /**
     * Expects a non-null response and result. The values are stored before routing, so the screen
     * routed to can read them.
     */
    public void onConfigResponse(ConfigResponse response) {
        // The login screen takes its country id and dial code from the stored countries.
        new CountryDao(database).saveAll(response.result.getCountries());
        // Read by AppUtils.isAppOutdated and the update dialogs.
        PreferenceUtility.putString(this, "LATEST_APP_VERSION", response.result.getLatestAppVersion());
        PreferenceUtility.putBoolean(this, "IS_MANDATORY", response.result.isMandatory());
        runOnUiThread(this::applyReferralOrRoute);
    }

    /**
     * The configuration only preloads values, so the user is routed on without it.
     */
    public void onConfigError() {
        Crashlytics.log(Log.ERROR, "SplashActivity", "Configuration not loaded");
        runOnUiThread(this::applyReferralOrRoute);
    }

    /**
     * A verified user who has not used a referral code yet sends the one the link brought, as
     * LoginActivity does after verification. Success and failure both route on.
     */
    private void applyReferralOrRoute() {
        // Kept in a field because route() runs later, from the referral callbacks, and decides on
        // this user.
        user = new UserPreferences(this).getUser();
        String referralCode = PreferenceUtility.getString(this, "REFERRED_BY", null);
        // isVerified is an int flag compared with 1. The stored code is only ever written when
        // non-empty, so a null check is enough here.
        if (user != null && 1 == user.isVerified()
                && StringUtility.isNullOrEmptyString(user.getReferralCodeUsed()) && null != referralCode) {
            try {
                // The code goes out Base64-encoded from its UTF-8 bytes. Routing then waits for
                // onReferralSuccess or onReferralFailure.
                UserProvider.enterReferralCode(this, SigningUtils.encodeBase64Utf8(referralCode));
            } catch (UnsupportedEncodingException error) {
                // No request was sent, so route directly; otherwise the splash would never move
                // on.
                Crashlytics.logException(error);
                route();
            }
        } else {
            route();
        }
    }

    public void onReferralSuccess() {
        runOnUiThread(this::route);
    }

    public void onReferralFailure() {
        runOnUiThread(this::route);
    }

    private void route() {
        hideProgress(loadingBar);
        // The checks run in order: no user, then unverified or DOB still needed, then saved
        // preferences. DOB_REQUIRED defaults to true, so a user without the flag goes to login.
        Intent intent;
        if (user == null) {
            // The tutorial is shown once, on the first start; it ends in the login screen.
            if (!PreferenceUtility.getBoolean(this, "TUTORIAL_SHOWN", false)) {
                // Set before launching, so the tutorial shows at most once even if it is left
                // early.
                PreferenceUtility.putBoolean(this, "TUTORIAL_SHOWN", true);
                intent = new Intent(this, TutorialActivity.class);
            } else {
                intent = new Intent(this, LoginActivity.class);
            }
        } else if (user.isVerified() == 0 || PreferenceUtility.getBoolean(this, "DOB_REQUIRED", true)) {
            // LoginActivity takes a stored user on to verification or to the DOB screen.
            intent = new Intent(this, LoginActivity.class);
        } else if (PreferenceUtility.getBoolean(this, "GOODNESS_PREF_SAVED", false)) {
            intent = new Intent(this, GoodnessStoriesActivity.class);
        } else {
            intent = new Intent(this, GoodnessPreferenceActivity.class);
        }
        launchIntentAndFinish(intent);
    }
}
