package com.norreza.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.norreza.R;
import com.norreza.campaign.UserPreferences;
import com.norreza.data.entities.FbUser;
import com.norreza.data.providers.UserProvider;
import com.norreza.data.responses.UserResponse;
import com.norreza.utils.DateUtils;
import com.norreza.utils.PreferenceUtility;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.Collections;

/**
 * Asks the user to connect Facebook while the Facebook token is missing or expired. The day it
 * was shown is stored under "fb_date", which the goodness stories screen reads so the prompt
 * appears at most once a day. A connected account sends its first and last name to the server.
 */
public class FacebookActivity extends BaseActivity {

    private SmoothProgressBar loadingBar;
    private CallbackManager callbackManager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_facebook;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        loadingBar = findViewById(R.id.loading_bar);
        findViewById(R.id.facebook_connect_button).setOnClickListener(this::onConnectClick);
        findViewById(R.id.facebook_skip_button).setOnClickListener(v -> finish());
    }

    @Override
    public void initialize() {
        PreferenceUtility.putString(this, "fb_date", DateUtils.formatDateSlash(System.currentTimeMillis()));
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                sendProfile();
            }

            @Override
            public void onCancel() {
                hideProgress(loadingBar);
            }

            @Override
            public void onError(FacebookException error) {
                Crashlytics.log(Log.ERROR, "FacebookActivity", "login error " + error.getMessage());
                hideProgress(loadingBar);
                showMessage(getString(R.string.error_generic));
            }
        });
    }

    private void onConnectClick(View view) {
        showProgress(loadingBar);
        LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("public_profile"));
    }

    private void sendProfile() {
        Profile profile = Profile.getCurrentProfile();
        if (profile != null && isNetworkAvailable()) {
            FbUser fbUser = new FbUser();
            fbUser.setFirst_name(profile.getFirstName());
            fbUser.setLast_name(profile.getLastName());
            Crashlytics.log(Log.DEBUG, "FacebookActivity", "Calling updateUserInfoFB service");
            UserProvider.updateFacebookUser(this, fbUser);
        } else {
            // Without a profile there is no name to send; the prompt has done its part.
            hideProgress(loadingBar);
            finish();
        }
    }

    /**
     * The updated user replaces the stored one and the screen closes. A failed update (null)
     * shows an error and keeps the screen open.
     */
    public void handleUserResponse(final UserResponse userResponse) {
        runOnUiThread(() -> {
            hideProgress(loadingBar);
            if (userResponse == null) {
                showMessage(getString(R.string.error_generic));
                return;
            }
            if (userResponse.result != null && userResponse.result.user != null) {
                new UserPreferences(this).saveUser(userResponse.result.user);
            }
            finish();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
