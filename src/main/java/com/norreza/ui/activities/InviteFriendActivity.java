/*
 * Lets the user invite friends by sharing a short link that carries their referral code. The link
 * can go straight to WhatsApp, Facebook or Instagram, or through the system chooser. loadData
 * builds one BranchUniversalObject and one LinkProperties that every share reuses. Each button
 * asks for a short URL asynchronously, and the matching callback builds an ACTION_SEND text
 * intent, logs the invite to Answers and Firebase Analytics, and starts it. onResume re-registers
 * all click listeners and shows each app-specific button only when that app is installed.
 */
package com.norreza.ui.activities;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.InviteEvent;
import com.facebook.CallbackManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norreza.R;
import com.norreza.campaign.UserPreferences;
import com.norreza.data.entities.User;
import com.norreza.receiver.EventTrackReceiver;
import com.norreza.ui.components.SKButton;
import com.norreza.utils.DeviceUtils;
import com.norreza.utils.PreferenceUtility;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.List;

public class InviteFriendActivity extends BaseMenuActivity {
    private Toolbar toolbar;
    private TextView facebookButton;
    private SKButton referralButton;
    private TextView inviteViaUrlButton;
    private TextView whatsappButton;
    private TextView instagramButton;
    private CallbackManager callbackManager;
    private User currentUser;
    private BranchUniversalObject universalObject;
    private LinkProperties linkProperties;

    @Override
    public void loadData() {
        super.loadData();
        // The referral code of the saved user is attached as link metadata, so a user must already
        // be stored when this screen loads.
        this.currentUser = new UserPreferences(this).getUser();


        universalObject = new BranchUniversalObject()
                .setTitle(getString(R.string.lets_norreza))
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .addContentMetadata("referral", currentUser.getReferralCode());

        // All share paths use these properties, so every generated link carries the Facebook
        // channel and the App Invite feature, whichever app it is sent to.
        linkProperties = new LinkProperties()
                .setChannel("Facebook")
                .setFeature("App Invite");

        // Marks the invite screen as seen; the flag is written on each load.
        PreferenceUtility.putBoolean(this, "INVITE_FRIEND_VIEWED", true);
    }

    /**
     * Runs on every resume, so a target app installed or removed while the user was away shows or
     * hides its button on return.
     */
    private void setClickListeners() {
        if (DeviceUtils.isPackageInstalled(this, "com.whatsapp")) {
            whatsappButton.setVisibility(View.VISIBLE);
        } else {
            whatsappButton.setVisibility(View.GONE);
        }
        if (DeviceUtils.isPackageInstalled(this, "com.facebook.katana")) {
            facebookButton.setVisibility(View.VISIBLE);
        } else {
            facebookButton.setVisibility(View.GONE);
        }
        if (DeviceUtils.isPackageInstalled(this, "com.instagram.android")) {
            instagramButton.setVisibility(View.VISIBLE);
        } else {
            instagramButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_invite_friend;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        whatsappButton = findViewById(R.id.invite_whatsapp_button);
        inviteViaUrlButton = findViewById(R.id.invite_via_url);
        facebookButton = findViewById(R.id.invite_via_fb);
        instagramButton = findViewById(R.id.invite_instagram_button);
        referralButton = findViewById(R.id.referral_btn);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            referralButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.app_dark_green));
        }
        callbackManager = CallbackManager.Factory.create();
        setupInviteToolbar();

    }

    private void setupInviteToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar, getString(R.string.INVITE_FRIENDS));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registering here also makes the URL button clickable again after a share, because
        // setOnClickListener marks a view clickable.
        setInviteClickListeners();
        setClickListeners();
    }


    private void onReferralClick(View v) {
        launchActivity(ReferralDetailsActivity.class);
    }


    private void setInviteClickListeners() {
        referralButton.setOnClickListener(this::onReferralClick);
        whatsappButton.setOnClickListener(this::onWhatsAppClick);
        facebookButton.setOnClickListener(this::onFacebookClick);
        instagramButton.setOnClickListener(this::onInstagramClick);
        inviteViaUrlButton.setOnClickListener(this::onInviteViaUrlClick);
    }

    private void onWhatsAppClick(View v) {
        shareViaWhatsApp();
    }

    private void onFacebookClick(View v) {
        shareViaFacebook();
    }


    private void onInstagramClick(View v) {
        shareViaInstagram();
    }

    private void onInviteViaUrlClick(View v) {
        // Disabled to block repeat taps while the link is built; re-enabled on resume or if link creation fails.
        inviteViaUrlButton.setClickable(false);
        shareViaChooser();
    }

    private void shareViaFacebook() {

       // The callback receives either a URL or a BranchError; the actual share happens in
       // sendFacebookInvite.
       universalObject.generateShortUrl(this, linkProperties, this::sendFacebookInvite);
    }

    /**
     * On a BranchError nothing is shown or logged, and the tap has no visible effect. On success
     * the message is the join_me text with the URL appended directly, and the intent is limited to
     * the Facebook package. The invite is logged before startShareIntent checks that something can
     * open it.
     */
    private void sendFacebookInvite(final String url, BranchError error) {
        if (error == null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.setPackage("com.facebook.katana");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.lets_norreza));
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.join_me) + url);
            Answers.getInstance().logInvite(new InviteEvent().putMethod("com.facebook.katana"));
            Bundle bundle = new Bundle();
            bundle.putString("medium", "com.facebook.katana");
            FirebaseAnalytics.getInstance(this).logEvent("INVITE", bundle);
            startShareIntent(shareIntent);
        }
    }

    private void shareViaInstagram() {
        universalObject.generateShortUrl(this, linkProperties, this::sendInstagramInvite);
    }

    /**
     * Same flow as sendFacebookInvite, aimed at the Instagram package and logged with that package
     * as the medium.
     */
    private void sendInstagramInvite(final String url, BranchError error) {
        if (error == null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.setPackage("com.instagram.android");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.lets_norreza));
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.join_me) + url);
            Answers.getInstance().logInvite(new InviteEvent().putMethod("com.instagram.android"));
            Bundle bundle = new Bundle();
            bundle.putString("medium", "com.instagram.android");
            FirebaseAnalytics.getInstance(this).logEvent("INVITE", bundle);

            startShareIntent(shareIntent);
        }
    }

    private void shareViaWhatsApp() {
        universalObject.generateShortUrl(this, linkProperties, this::sendWhatsAppInvite);
    }

    /**
     * Same flow as sendFacebookInvite, aimed at the WhatsApp package and logged with that package
     * as the medium.
     */
    private void sendWhatsAppInvite(final String url, BranchError error) {
        if (error == null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.setPackage("com.whatsapp");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.lets_norreza));
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.join_me) + url);
            Answers.getInstance().logInvite(new InviteEvent().putMethod("com.whatsapp"));
            Bundle bundle = new Bundle();
            bundle.putString("medium", "com.whatsapp");
            FirebaseAnalytics.getInstance(this).logEvent("INVITE", bundle);
            startShareIntent(shareIntent);
        }
    }

    private void shareViaChooser() {

        universalObject.generateShortUrl(this, linkProperties, this::sendInviteViaChooser);
    }

    /**
     * Unlike the app-specific paths, this leaves the target app open to the user's choice. On a
     * link error it makes the button clickable again so the user can retry.
     */
    private void sendInviteViaChooser(String url, BranchError error) {
        if (error == null) {
            Intent inviteIntent = new Intent();
            inviteIntent.setAction(Intent.ACTION_SEND);
            inviteIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.lets_norreza));
            inviteIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.join_me) + url);
            inviteIntent.setType("text/plain");
            // From API 22 the chooser accepts an IntentSender, so EventTrackReceiver gets a
            // broadcast carrying Origin referral once the user picks an app. Older versions cannot
            // report the pick, so the invite is logged as untracked_event at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                Intent intent = new Intent(this, EventTrackReceiver.class);
                intent.putExtra("Origin", "referral");
                Crashlytics.log(Log.INFO, "inviteThroughURL", "createChooser with tracker");
                // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent across
                // taps and refreshes its extras instead of creating a new one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                startActivity(Intent.createChooser(inviteIntent, getString(R.string.share_via), pendingIntent.getIntentSender()));
            } else {
                Crashlytics.log(Log.INFO, "inviteThroughURL", "createChooser without tracker");
                Answers.getInstance().logInvite(new InviteEvent().putMethod("untracked_event"));
                Bundle bundle = new Bundle();
                bundle.putString("medium", "untracked_event");
                FirebaseAnalytics.getInstance(this).logEvent("INVITE", bundle);
                startActivity(Intent.createChooser(inviteIntent, getString(R.string.share_via)));
            }
        } else {
            inviteViaUrlButton.setClickable(true);
        }
    }

    /**
     * Covers a target app that is missing at share time, for example one uninstalled after the
     * buttons were laid out. When no activity can handle the intent, a retry toast is shown
     * instead of starting it.
     */
    void startShareIntent(Intent shareIntent) {
        List<ResolveInfo> packages = getPackageManager().queryIntentActivities(shareIntent, 0);

        if (packages.isEmpty())
            Toast.makeText(getApplicationContext(), R.string.retry_share, Toast.LENGTH_LONG).show();
        else
            startActivity(shareIntent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the Facebook SDK callback manager, which acts on the results it
        // recognises.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        Crashlytics.log("onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
    }
}
