/*
 * Wires the home screen's navigation drawer: it binds an existing NavigationView found by id,
 * fills the drawer header from the stored user, and sends menu choices to screens, to bug
 * reporting or to external links. The constructor runs the setup in a fixed order. Header and menu
 * are inflated first, then the header views and the version item are looked up in them, and only
 * then are user info, listeners and the version title applied. Each menu selection ends by closing
 * the start-side drawer. openAppOrFallback is static and takes any Activity.
 */
package com.norreza.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.navigation.NavigationView;
import com.instabug.bug.BugReporting;
import com.norreza.R;
import com.norreza.campaign.UserPreferences;
import com.norreza.data.entities.User;
import com.norreza.ui.activities.CompareProductActivity;
import com.norreza.ui.activities.CouponSaveActivity;
import com.norreza.ui.activities.DealPrefActivity;
import com.norreza.ui.activities.EventSaveActivity;
import com.norreza.ui.activities.GoodnessStoriesActivity;
import com.norreza.ui.activities.HelpActivity;
import com.norreza.ui.activities.InviteFriendActivity;
import com.norreza.ui.activities.LanguageActivity;
import com.norreza.ui.activities.ProfileActivity;
import com.norreza.ui.activities.TermsConditionsActivity;
import com.norreza.utils.DeviceUtils;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Extends NavigationView and is built with the activity as context, but the drawer it drives is
 * the separate navigationView looked up by id. This instance serves as that view's item-selected
 * listener.
 */
public class HomeNavigationView extends NavigationView implements NavigationView.OnNavigationItemSelectedListener {

    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private GoodnessStoriesActivity activity;
    private TextView nameView;
    private TextView winsView;
    private LinearLayout headerView;
    private NavigationView navigationView;
    private TextView phoneView;
    private CircleImageView profileImageView;
    private MenuItem versionMenuItem;

    /**
     * id must name a NavigationView in the activity's layout, and that layout must also hold a
     * view with id drawer_layout. The toolbar receives the drawer toggle.
     */
    public HomeNavigationView(GoodnessStoriesActivity activity, Toolbar toolbar, int id) {
        super(activity);
        this.activity = activity;

        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string
                .navigation_drawer_close);
        navigationView = (NavigationView) activity.findViewById(id);
        // The header is inflated before any header child is looked up, since phoneView, WinsView,
        // nameView and imageView live inside nav_drawer_header.
        headerView = (LinearLayout) navigationView.inflateHeaderView(R.layout.nav_drawer_header);

        navigationView.inflateMenu(R.menu.navigation_drawer_menu);
        phoneView = (TextView) headerView.findViewById(R.id.phoneView);
        winsView = (TextView) headerView.findViewById(R.id.WinsView);
        nameView = (TextView) headerView.findViewById(R.id.nameView);
        profileImageView = (CircleImageView) headerView.findViewById(R.id.imageView);
        // The version item exists only after inflateMenu above, so this lookup must follow it.
        versionMenuItem = navigationView.getMenu().findItem(R.id.nav_footer_version);
        loadUserInfo();
        setupListeners();
        setVersionCode(versionMenuItem);
    }

    /**
     * Starts with a web ACTION_VIEW intent, and switches to the app URI pinned to the package
     * named by facebook only when DeviceUtils reports that package installed. Any exception from
     * the check or the launch is logged, and the plain web intent is started instead; that second
     * start sits outside the try, so an exception there reaches the caller.
     */
    public static void openAppOrFallback(Activity readURLHelpActivity, String facebook, String webUrl, String appUrl) {
        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(webUrl));
        try {
            boolean appInstalledOrNot = DeviceUtils.isPackageInstalled(readURLHelpActivity, facebook);
            if (appInstalledOrNot) {
                openUrlIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(appUrl));
                openUrlIntent.setPackage(facebook);
            }
            readURLHelpActivity.startActivity(openUrlIntent);
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "HomeNavigationView", e.getMessage());
            readURLHelpActivity.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(webUrl)));
        }
    }

    private void setupListeners() {
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState matches the toggle icon to the drawer's current open or closed state once the
        // listener is attached.
        drawerToggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        profileImageView.setOnClickListener(view -> onProfileClicked(view));
    }


    private void onProfileClicked(View view) {
        activity.openActivity(ProfileActivity.class);
    }


    /**
     * Reads the stored user once, at construction; later changes in UserPreferences show only in a
     * newly built instance.
     */
    private void loadUserInfo() {
        UserPreferences userPreferences = new UserPreferences(activity);
        User user = userPreferences.getUser();
        setPhoneView(user.getPhone());
        setTotalWinsView(null);
        // First and last name are joined with one space; a null part appears as the text "null",
        // because String.format prints null that way.
        setNameView(String.format("%s %s", user.getFirstName(), user.getLastName()));
    }

    private void setPhoneView(String phone) {
        phoneView.setText(phone);
    }

    /**
     * The wins text is cleared with null and the view set to GONE, so it takes no space in the
     * header.
     */
    private void setTotalWinsView(String totalWins) {
        winsView.setText(totalWins);
        winsView.setVisibility(View.GONE);
    }

    private void setNameView(String name) {
        nameView.setText(name);
    }


    /**
     * Opens the screen for each known item id; the language screen is started for a result with
     * request code 10. Social items go through openAppOrFallback with a package, a web URL and an
     * app URL. Unknown ids are logged to Crashlytics. The drawer is closed and true returned in
     * every case, which marks the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.setting_search_view:
                activity.openActivity(CompareProductActivity.class);
                break;

            case R.id.setting_preferences_view:
                activity.openActivity(DealPrefActivity.class);
                break;

            case R.id.setting_offers:
                activity.openActivity(CouponSaveActivity.class);
                break;
            case R.id.setting_events:
                activity.openActivity(EventSaveActivity.class);
                break;
            case R.id.setting_profile_view:
                activity.openActivity(ProfileActivity.class);
                break;

            case R.id.setting_terms:
                activity.openActivity(TermsConditionsActivity.class);
                break;

            case R.id.setting_language_view:
                activity.openActivityForResult(LanguageActivity.class, 10);
                break;

            case R.id.like_facebook:
                openAppOrFallback(activity, "com.facebook.katana", "https://www.facebook.com/ExampleApp/", "fb://page/000000000000000");
                break;

            case R.id.instagram:
                openAppOrFallback(activity, "com.instagram.android", "http://instagram.com/example_app", "http://instagram" +
                        ".com/_u/example_app");
                break;

            case R.id.twitter:
                openAppOrFallback(activity, "com.twitter.android", "https://twitter.com/ExampleApp", "twitter://user?screen_name=ExampleApp");
                break;

            case R.id.setting_learn_to_norreza:
                activity.openActivity(HelpActivity.class);
                break;

            case R.id.follow_youtube:
                openAppOrFallback(activity, "com.google.android.youtube", "https://www.youtube.com/c/example/", "https" +
                        "://www.youtube.com/c/example/");
                break;

            case R.id.report_bug:
                reportBug();
                break;

            case R.id.setting_referral:
                activity.openActivity(InviteFriendActivity.class);
                break;

            default:
                Crashlytics.log(Log.ERROR, "HomeNavigationView", "Blank click recorded");
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    private void reportBug() {
        BugReporting.invoke();
    }

    /**
     * Returns true only when the start drawer was open and a close was requested; false means the
     * drawer was left as it was.
     */
    public boolean closeDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    /**
     * Takes the first space-separated token of the fixed version string: "3.1.1 (Build 353)"
     * splits into "3.1.1", "(Build" and "353)", so the title is formatted from version_code with
     * "3.1.1", and the build number is not shown.
     */
    public void setVersionCode(MenuItem item) {
        String[] version = "3.1.1 (Build 353)".split(" ");
        item.setTitle(activity.getString(R.string.version_code, version[0]));
    }
}
