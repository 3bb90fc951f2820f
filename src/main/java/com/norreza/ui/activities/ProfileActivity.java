package com.norreza.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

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
import com.norreza.data.entities.User;
import com.norreza.data.providers.UserProvider;
import com.norreza.data.responses.UserResponse;
import com.norreza.ui.components.SKTextView;
import com.norreza.utils.DateUtils;
import com.norreza.utils.StringUtility;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.Collections;

/**
 * The stored user's profile, opened from the drawer. It leads to the edit screen, and connecting
 * Facebook sends the account's first and last name to the server, after which the profile shows
 * the updated user.
 */
public class ProfileActivity extends BaseActivity {

    private SKTextView nameText;
    private SKTextView phoneText;
    private SKTextView emailText;
    private SKTextView dobText;
    private SKTextView locationText;
    private SmoothProgressBar loadingBar;
    private CallbackManager callbackManager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_profile;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        loadingBar = findViewById(R.id.loading_bar);
        nameText = findViewById(R.id.profile_name);
        phoneText = findViewById(R.id.profile_phone);
        emailText = findViewById(R.id.profile_email);
        dobText = findViewById(R.id.profile_dob);
        locationText = findViewById(R.id.profile_location);
        initToolbar(toolbar, getString(R.string.profile));
        findViewById(R.id.profile_edit_button).setOnClickListener(v -> openActivity(EditProfileActivity.class));
        findViewById(R.id.profile_facebook_button).setOnClickListener(this::onFacebookClick);
    }

    @Override
    public void initialize() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                sendFacebookProfile();
            }

            @Override
            public void onCancel() {
                hideProgress(loadingBar);
            }

            @Override
            public void onError(FacebookException error) {
                Crashlytics.log(Log.ERROR, "ProfileActivity", "login error " + error.getMessage());
                hideProgress(loadingBar);
                showMessage(getString(R.string.error_generic));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shown again on every resume, so changes made on the edit screen appear here.
        showUser(new UserPreferences(this).getUser());
    }

    private void showUser(User user) {
        if (user == null) {
            return;
        }
        nameText.setText(String.format("%s %s", user.getFirstName(), user.getLastName()));
        phoneText.setText(user.getPhone());
        emailText.setText(user.getEmail());
        dobText.setText(StringUtility.isNullOrEmptyString(user.getOfficialDob()) ? ""
                : DateUtils.formatDobString(user.getOfficialDob()));
        locationText.setText(StringUtility.isNullOrEmptyString(user.getCity()) ? user.getState()
                : user.getCity() + ", " + user.getState());
    }

    private void onFacebookClick(View view) {
        showProgress(loadingBar);
        LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("public_profile"));
    }

    private void sendFacebookProfile() {
        Profile profile = Profile.getCurrentProfile();
        if (profile != null && isNetworkAvailable()) {
            FbUser fbUser = new FbUser();
            fbUser.setFirst_name(profile.getFirstName());
            fbUser.setLast_name(profile.getLastName());
            Crashlytics.log(Log.DEBUG, "ProfileActivity", "Calling updateUserInfoFB service");
            UserProvider.updateFacebookUser(this, fbUser);
        } else {
            hideProgress(loadingBar);
        }
    }

    /**
     * The updated user replaces the stored one and is shown. A failed update (null) shows an error.
     */
    public void onUserUpdated(final UserResponse userResponse) {
        runOnUiThread(() -> {
            hideProgress(loadingBar);
            if (userResponse == null) {
                showMessage(getString(R.string.error_generic));
                return;
            }
            if (userResponse.result != null && userResponse.result.user != null) {
                new UserPreferences(this).saveUser(userResponse.result.user);
                showUser(userResponse.result.user);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
