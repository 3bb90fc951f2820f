/*
 * Shows a pushed notification as an alert-style screen and returns to SplashActivity when the user
 * accepts. The message comes from the HAS_NOTIFICATION extra and the title from PUSH_TYPE. A type
 * of 10 gives the broadcast title, 20 gives the message title, and any other type leaves the
 * layout's default title. onNewIntent stores the new intent and reruns loadData, so a notification
 * arriving while this screen is open replaces the one shown.
 */
package com.norreza.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norreza.R;

public class NotificationActivity extends BaseActivity {
    private TextView acceptButton;
    private TextView titleText;
    private TextView messageText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_notification;
    }

    @Override
    public void loadData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String notificationData = (String) bundle.get("HAS_NOTIFICATION");
            String pushType = (String) bundle.get("PUSH_TYPE");
            messageText.setText(notificationData);
            if ("10".equalsIgnoreCase(pushType)) {
                titleText.setText(getString(R.string.notification_broadcast));
            } else if ("20".equalsIgnoreCase(pushType)) {
                titleText.setText(getString(R.string.notification_message));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        setIntent(newIntent);
        loadData();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        messageText = findViewById(R.id.dialog_alert_text);
        titleText = findViewById(R.id.dialog_alert_title);
        acceptButton = findViewById(R.id.accept_button);
        setupListeners();
    }

    private void setupListeners() {
        acceptButton.setOnClickListener(this::onAcceptClick);
    }

    private void onAcceptClick(View view) {
        // Disabled first so repeated taps cannot launch the splash screen more than once before
        // finish takes effect.
        acceptButton.setClickable(false);
        launchActivity(SplashActivity.class);
        finish();
    }
}
