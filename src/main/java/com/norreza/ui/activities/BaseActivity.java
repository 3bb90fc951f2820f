/*
 * Base activity that builds each screen through a fixed chain of overridable hooks and ties shared
 * resources to the lifecycle. onCreate prepares the window and calls initContent, which marks the
 * app stopped, takes the database helper, inflates the layout, runs the view hooks through
 * initComponents and then the content hooks through setupViews(). onResume and onPause register
 * and unregister the push receiver and flag the app running or stopped. onStart and onStop
 * register and unregister this activity with EventBus, and onDestroy releases the helper. Many
 * public methods are aliases that delegate to one implementation, so a change to the
 * implementation reaches all of them.
 */
package com.norreza.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.norreza.R;
import com.norreza.NorrezaApplication;
import com.norreza.analytics.BusEvent;
import com.norreza.campaign.UserPreferences;
import com.norreza.data.DatabaseHelper;
import com.norreza.data.entities.Coupon;
import com.norreza.data.entities.User;
import com.norreza.data.responses.PushInfo;
import com.norreza.exception.DisabledServiceException;
import com.norreza.exception.InternalServiceException;
import com.norreza.exception.InvalidServiceException;
import com.norreza.exception.MissingServiceException;
import com.norreza.exception.NetworkServiceException;
import com.norreza.exception.OutdatedServiceException;
import com.norreza.exception.NorrezaException;
import com.norreza.exception.UpdatingServiceException;
import com.norreza.ui.dialogs.TermsDialog;
import com.norreza.ui.components.SKTextView;
import com.norreza.utils.AppUtils;
import com.norreza.utils.LocaleUtils;
import com.norreza.utils.NetworkUtility;
import com.norreza.utils.NotificationUtil;
import com.norreza.utils.PreferenceUtility;
import com.norreza.utils.StringUtility;
import com.norreza.utils.AppEnums.UpdateType;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base class for the app's activities.
 * <p/>
 * <p>
 * <h3>Usage</h3>
 * Activities should extend this class and implement
 * <ul>
 * <li><code>{@link #getLayoutId()}</code> to supply the layout.
 * <li>one of the view hooks called from <code>{@link #initComponents(Bundle)}</code> to retrieve
 * and setup components.
 * <li>any of the hooks called from <code>{@link #setupViews()}</code> to set up the views.
 * </ul>
 * </p>
 * <p/>
 * <p>
 * The content is set up with
 * <code>{@link #initContent(Bundle)}</code>.
 * </p>
 */
public abstract class BaseActivity extends AppCompatActivity {
	/**
	 * Static, so it is shared by every activity instance. It is set to true and back to false
	 * inside one call of onUnauthorizedEvent, so it only blocks events that arrive while that
	 * logout block is still running.
	 */
	private static boolean loggingOut;

	/**
	 * Runs the screen's content hooks in this order once the views are bound.
	 */
	public void setupViews() {
		initialize();
		loadContent();
		loadData();
		populateViews();
		initListeners();
		onViewReady();
		updateView();
		// Runs last, after data is loaded, views are populated and listeners are set, so any start
		// logic placed here sees a finished screen.
		checkPlayServicesAndStart();
	}

	/**
	 * Runs the screen's view hooks, each of which receives the saved state.
	 */
	public void initComponents(Bundle savedInstanceState) {
		// These are the Bundle overloads; setupViews(Bundle) is a different hook from the
		// no-argument setupViews() chain, which runs after all four of these.
		initViews(savedInstanceState);
		bindViews(savedInstanceState);
		setupViews(savedInstanceState);
		onCreateContent(savedInstanceState);
	}

	/**
	 * The only abstract member. setupContent passes its result to setContentView before any view
	 * hook runs, so every hook can find its views.
	 */
	public abstract int getLayoutId();

	/**
	 * Default hooks do nothing; a subclass overrides only the steps it needs.
	 */
	public void initViews(Bundle savedInstanceState) {
	}

	public void bindViews(Bundle savedInstanceState) {
	}

	public void setupViews(Bundle savedInstanceState) {
	}

	public void onCreateContent(Bundle savedInstanceState) {
	}

	public void initialize() {
	}

	public void loadContent() {
	}

	public void loadData() {
	}

	public void populateViews() {
	}

	public void initListeners() {
	}

	public void onViewReady() {
	}

	public void updateView() {
	}

	public void checkPlayServicesAndStart() {
	}

	/**
	 * Kept in a field because registerReceiver and unregisterReceiver must get the same instance.
	 * It is registered only between onResume and onPause, so only the resumed activity shows the
	 * push dialog.
	 */
	private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Intents without a "data" bundle are ignored and show no dialog.
			Bundle b = intent.getBundleExtra("data");

			if (b != null) {
				String message = NotificationUtil.getNotificationMessage(b);
				String alertType = NotificationUtil.getAlertType(b);
				final PushInfo pushInfo = new PushInfo();

				// A non-numeric alert type is only logged; the dialog is still shown, and this
				// code sets no push type.
				try {
					pushInfo.setPushType(Integer.parseInt(alertType));
				} catch (NumberFormatException e) {
					Crashlytics.log(Log.ERROR,
							BaseActivity.class.getName(),
							e.getLocalizedMessage());
				}
				new AlertDialog.Builder(BaseActivity.this)
						.setTitle(R.string.push_alert_title)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
										   (dialog, which) -> {
											   // Posted as sticky and only when OK is pressed, so a
											   // subscriber that registers later, such as a newly
											   // started activity, still receives the PushInfo.
											   EventBus.getDefault().postSticky(pushInfo);
											   dialog.dismiss();
										   })
						.show();
			}
		}
	};

	/**
	 * Both fields always hold the same helper because initContent and onResume assign them
	 * together; keep both assignments in step when changing either.
	 */
	DatabaseHelper dbHelper;

	/** The same helper as dbHelper, under the name some screens use. */
	DatabaseHelper database;

	/**
	 * Created on the first call to showTermsAndConditions and reused on later calls.
	 */
	TermsDialog loadingDialog;

	/**
	 * Open new activity via Intent
	 *
	 * @param <T>
	 * @param cls
	 */
	public <T extends BaseActivity> void navigateTo(Class<T> cls) {
		// The fade is applied right after startActivity because overridePendingTransition only
		// affects the transition that was just started or finished.
		Intent intent = new Intent(this, cls);
		startActivity(intent);
		applyFadeTransition();
	}

	/**
	 * Launch new activity through Intent without transition animation
	 *
	 * @param <T>
	 * @param cls
	 */
	public <T extends BaseActivity> void launchActivity(Class<T> cls) {
		// No override is applied, so the system default animation is used.
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	/**
	 * Open new activity via Intent for result
	 *
	 * @param <T>
	 * @param cls
	 */
	public <T extends BaseActivity> void navigateForResult(Class<T> cls,
														   int resultCode) {
		// The value is passed as the request code that comes back in onActivityResult.
		Intent intent = new Intent(this, cls);
		startActivityForResult(intent, resultCode);
		applyFadeTransition();
	}

	/**
	 * Open activity via Intent
	 *
	 * @param intent {@link Intent}
	 */
	public void launchIntent(Intent intent) {
		startActivity(intent);
		applyFadeTransition();
	}

	/**
	 * Open activity via Intent then finish current activity (remove from stack)
	 *
	 * @param intent {@link Intent}
	 */
	public void launchIntentAndFinish(Intent intent) {
		startActivity(intent);
		finish();
		// Called after both startActivity and finish, so the fade covers the new screen entering
		// and this one leaving.
		applyFadeTransition();
	}

	/**
	 * Open new activity via Intent for result
	 *
	 * @param intent {@link android.content.Intent}
	 */
	public void launchIntentForResult(Intent intent, int resultCode) {
		startActivityForResult(intent, resultCode);
		applyFadeTransition();
	}

	/**
	 * Open/close activity with simple fade in/out transition
	 */
	public void applyFadeTransition() {
		overridePendingTransition(android.R.anim.fade_in,
								  android.R.anim.fade_out);
	}

	/**
	 * Open/close activity with simple slide in/out transition
	 */
	public void applySlideTransition() {
		// The entering animation comes from app resources; the exit still uses the system fade.
		overridePendingTransition(R.anim.slide_in_right,
								  android.R.anim.fade_out);
	}

	/**
	 * Instantly display a message to user using AlertDialog
	 *
	 * @param message
	 */
	public void showMessageDialog(final String message) {

		// No dialog is built once the activity is finishing, because its window is going away.
		if (!isFinishing()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage(message).setCancelable(false)
					.setPositiveButton("Ok", (dialog, which) ->
							dialog.dismiss());
			AlertDialog alertDialog = alert.create();
			alertDialog.show();
		}
	}

	/**
	 * The dialog cannot be cancelled and its only button finishes the activity, so the user can
	 * only leave the screen.
	 */
	public void showExitDialog(final String message) {

		if (!isFinishing()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage(message).setCancelable(false).setPositiveButton(
					getString(R.string.exit),
					(DialogInterface dialog, int which) -> {
						dialog.dismiss();
						finish();
					});
			AlertDialog alertDialog = alert.create();
			alertDialog.show();
		}
	}

	/**
	 * The update button stores 0 under LAST_VERSION_CHECK_TIME and opens the store page. Only
	 * SOFT_UPDATE and MEDIA_UPDATE add a Later button; for any other type the dialog has the
	 * update button alone.
	 */
	public void showUpdateDialog(UpdateType updateType) {
		String message = AppUtils.getUpdateMessage(this, updateType);

		if (!isFinishing()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage(message).setCancelable(false).setPositiveButton(
					getString(R.string.update_now),
					(DialogInterface dialog, int which) -> {
						PreferenceUtility.putLong(BaseActivity.this,
												  "LAST_VERSION_CHECK_TIME",
												  0L);
						startActivity(new Intent(Intent.ACTION_VIEW,
												 Uri.parse(
														 "https://play.google.com/store/apps/details?id=com.norreza&hl=en")));
					});
			// For a soft update, Later records the current time under the same key that the update
			// button clears to 0.
			if (UpdateType.SOFT_UPDATE == updateType) {
				alert.setNegativeButton(getString(R.string.later),
										(DialogInterface dialog, int which) -> {
											PreferenceUtility.putLong(BaseActivity.this,
																	  "LAST_VERSION_CHECK_TIME",
																	  Calendar.getInstance().getTimeInMillis());
											dialog.dismiss();
										});
			} else if (UpdateType.MEDIA_UPDATE == updateType) {
				alert.setNegativeButton(getString(R.string.later),
										(DialogInterface dialog, int which) -> {
											dialog.dismiss();
											Intent intent = new Intent(
													BaseActivity.this,
													GoodnessStoriesActivity.class);
											// CLEAR_TOP removes the activities above an existing
											// GoodnessStoriesActivity in the task, and
											// launchIntentAndFinish then finishes this one.
											intent.setFlags(
													Intent.FLAG_ACTIVITY_CLEAR_TOP);
											launchIntentAndFinish(intent);
										});
			}
			AlertDialog alertDialog = alert.create();
			alertDialog.show();
		}
	}

	public void showPreferencesPrompt(final String message) {
		if (!isFinishing()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			// Both buttons write false to SHOULD_SET_PREFERENCES, so the flag is cleared whichever
			// button is chosen.
			alert.setMessage(message).setCancelable(false).setNegativeButton(
					getString(R.string.nah_later),
					(DialogInterface dialog, int which) -> {
						PreferenceUtility.putBoolean(BaseActivity.this,
													 "SHOULD_SET_PREFERENCES",
													 false);
						dialog.dismiss();
					}).setPositiveButton(getString(R.string.take_me_there),
										 (DialogInterface dialog, int which) -> {
											 navigateTo(DealPrefActivity.class);
											 PreferenceUtility.putBoolean(
													 BaseActivity.this,
													 "SHOULD_SET_PREFERENCES",
													 false);
											 dialog.dismiss();
										 });
			AlertDialog alertDialog = alert.create();
			alertDialog.show();
		}
	}

	public void showTermsAndConditions() {
		if (loadingDialog == null) {
			loadingDialog = new TermsDialog(this);
		}
		loadingDialog.show();
	}

	/**
	 * A background thread sleeps 500 ms before each value and posts from through to inclusive. For
	 * example, from 3 to 5 posts 3, 4 and 5 over about 1.5 s. If from is greater than to, nothing
	 * is posted. If to is Integer.MAX_VALUE, to + 1 overflows to a negative number and the loop
	 * never runs. After an interrupt, the restored flag makes each later sleep throw at once, so
	 * the remaining values post without the delay.
	 */
	public void startCountdown(final TextView view, final int from,
							   final int to) {
		Thread thread = new Thread(() -> {
			int i = from;
			while (i < to + 1) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					Crashlytics.logException(e);
					Thread.currentThread().interrupt();
				}
				postCountdownValue(view, i);
				i++;
			}
		});
		thread.start();
	}

	public void postCountdownValue(final TextView view, final int value) {
		// Posts to the view's queue so setText runs on the UI thread, not on the countdown thread.
		view.post(() -> view.setText(Integer.toString(value)));
	}

	/**
	 * Set content - marks the app as stopped, opens the database helper,
	 * inflates the layout and then calls initComponents and setupViews.
	 */
	protected void initContent(Bundle savedInstanceState) {
		// The app is flagged running only later, in onResume, and onPause flags it stopped again,
		// so the running state covers only resumed time.
		NorrezaApplication.markStopped();
		// OrmLite's OpenHelperManager counts each getHelper call; this one is matched by
		// releaseHelper in onDestroy.
		dbHelper = database = OpenHelperManager.getHelper(this,
				DatabaseHelper.class);
		// The layout and view hooks run first, so the content hooks in setupViews() can use the
		// bound views.
		setupContent(savedInstanceState);
		setupViews();
	}

	protected void setupContent(Bundle savedInstanceState) {
		setContentView(getLayoutId());
		initComponents(savedInstanceState);
	}

	private void setupTutorialWindow() {
		// requestWindowFeature must come before setContentView, which is why onCreate calls this
		// before initContent.
		if (this instanceof TutorialActivity) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupTutorialWindow();
		initContent(savedInstanceState);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// The saved locale is applied to the base context before any resource lookup, so getString
		// in this activity resolves in that locale.
		super.attachBaseContext(LocaleUtils.applySavedLocale(newBase));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Takes the helper again if it is missing or has been closed while the activity was in the
		// background.
		if (dbHelper == null || !dbHelper.isOpen()) {
			dbHelper = database = OpenHelperManager.getHelper(this,
					DatabaseHelper.class);
		}

		LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
							new IntentFilter("sns-notification"));

		NorrezaApplication.markRunning();
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this)
				.unregisterReceiver(pushReceiver);
		NorrezaApplication.markStopped();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OpenHelperManager.releaseHelper();
	}

	@Override
	public void onStart() {
		super.onStart();
		// EventBus rejects a class without subscriber methods; onUnauthorizedEvent gives every
		// subclass one. Events are only received between onStart and onStop.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onUnauthorizedEvent(BusEvent event) {
		Crashlytics.log(Log.WARN, "BaseActivity",
						"onEventMainThread UnauthorizedEvent "
								+ event.getToken());
		if (!loggingOut) {
			loggingOut = true;
			UserPreferences userPreferences = new UserPreferences(this);
			userPreferences.logout(dbHelper,
								   "UnauthorizedEvent " + event.getToken());
			Intent loginActivity = new Intent(BaseActivity.this,
											  LoginActivity.class);
			// NEW_TASK with CLEAR_TASK makes the login screen the only activity in a new task, and
			// finishAffinity also finishes this activity and those below it with the same
			// affinity.
			loginActivity.setFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(loginActivity);

			Crashlytics.log(Log.INFO, "BaseActivity", "User Logged out");
			finishAffinity();
			loggingOut = false;
		}
		// Runs even when a logout was already in progress, so a sticky unauthorized event is not
		// delivered again to the next activity that registers.
		EventBus.getDefault().removeStickyEvent(event);
	}

	/**
	 * Builds one share text, keeps only the four listed apps among the ACTION_SEND text handlers,
	 * and gives each an explicit intent. For example, with promo code SAVE10 the subject becomes
	 * the share string, then the promo label, then SAVE10, and the message is that subject, a
	 * newline and the URL. A null, empty or "none" code in any case is left out. Returns true only
	 * when the chooser is started.
	 */
	public boolean shareCoupon(Coupon coupon) {
		String promoURL = coupon.getUrl();
		String subject = getString(R.string.share_coupon);

		String promoCode = coupon.getPromoCode();
		if (!StringUtility.isNullOrEmptyString(promoCode)
				&& !"none".equalsIgnoreCase(promoCode)) {
			subject += " " + getString(R.string.Use_Promo_code)
					+ " " + promoCode;
		}
		String message = subject
				+ "\n"
				+ promoURL;

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		List<Intent> targetShareIntents = new ArrayList<>();

		List<ResolveInfo> resInfos = getPackageManager()
				.queryIntentActivities(emailIntent, 0);
		if (!resInfos.isEmpty()) {
			for (ResolveInfo resInfo : resInfos) {
				String packageName = resInfo.activityInfo.packageName;
				if (packageName.equalsIgnoreCase("com.facebook.katana")
						|| packageName.equalsIgnoreCase("com.whatsapp")
						|| packageName.equalsIgnoreCase("com.twitter.android")
						|| packageName.equalsIgnoreCase("com.google.android.gm")) {
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(packageName,
														  resInfo.activityInfo.name));
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT,
									message);
					intent.putExtra(Intent.EXTRA_SUBJECT,
									subject);
					intent.setPackage(packageName);
					targetShareIntents.add(intent);
				}
			}
		}
		if (!targetShareIntents.isEmpty()) {
			// The first intent becomes the chooser's main target and is removed from the list, so
			// it does not appear a second time among the initial intents.
			Intent chooserIntent = Intent
					.createChooser(targetShareIntents.remove(0),
								   getString(R.string.share_using));
			chooserIntent
					.putExtra(Intent.EXTRA_INITIAL_INTENTS,
							  targetShareIntents
									  .toArray(new Parcelable[0]));
			startActivity(chooserIntent);
			return true;
		}
		showMessageDialog(getString(R.string.no_app_for_sharing));
		return false;
	}

	/**
	 * Calling this starts the share flow exactly as shareCoupon does and returns its result.
	 */
	public boolean isValidCoupon(Coupon coupon) {
		return shareCoupon(coupon);
	}

	/**
	 * Also starts the share flow, through shareCoupon.
	 */
	public boolean canShareCoupon(Coupon coupon) {
		return shareCoupon(coupon);
	}

	/**
	 * Check if user location needs to be uploaded and updated again
	 *
	 * @return true if update is due
	 */
	public boolean isLocationUpdateDue() {
		SharedPreferences prefs = PreferenceUtility
				.getPreferences(this);
		// A time that was never stored reads as 0, so the first check is always due. The
		// comparison is strict, so exactly six hours after the last update is not yet due.
		long lastCheck = prefs
				.getLong(
						"LAST_LOCATION_UPDATE_TIME",
						0L);
		Calendar calendar = Calendar.getInstance();
		long now = calendar.getTimeInMillis();

		// due after six hours
		return (now - lastCheck) > 21600000L;
	}

	/**
	 * Both buttons finish the activity; the update button first opens the Play Services store
	 * page.
	 */
	public void showServiceUpdateDialog(final String message) {
		if (!isFinishing()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage(message).setCancelable(false).setPositiveButton(
					getString(R.string.update_now),
					(DialogInterface dialog, int which) -> {
						startActivity(new Intent(Intent.ACTION_VIEW,
												 Uri.parse(
														 "https://play.google.com/store/apps/details?id=com.google.android.gms")));
						dialog.dismiss();
						finish();
					}).setNegativeButton(getString(R.string.exit),
										 (DialogInterface dialog, int which) -> {
											 dialog.dismiss();
											 finish();
										 });
			AlertDialog alertDialog = alert.create();
			alertDialog.show();
		}
	}

	/**
	 * Each known code logs its own exception type before showing a message. NETWORK_ERROR and
	 * TIMEOUT share one branch. Only SERVICE_VERSION_UPDATE_REQUIRED offers an update; every other
	 * case, including unknown codes, shows the exit dialog.
	 */
	public void handleGooglePlayError(int errorCode) {
		Crashlytics.log(Log.WARN, "GooglePlayServiceError",
						"Error Code: " + errorCode);
		switch (errorCode) {
			case ConnectionResult.SERVICE_MISSING:
				Crashlytics.logException(new MissingServiceException("Error Code: " + errorCode));
				showExitDialog(
						getString(R.string.google_service_missing));
				break;
			case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
				Crashlytics.logException(new OutdatedServiceException("Error Code: " + errorCode));
				showServiceUpdateDialog(
						getString(R.string.google_service_update));
				break;
			case ConnectionResult.SERVICE_DISABLED:
				Crashlytics.logException(new DisabledServiceException("Error Code: " + errorCode));
				showExitDialog(
						getString(R.string.google_service_disable));
				break;
			case ConnectionResult.SERVICE_UPDATING:
				Crashlytics.logException(new UpdatingServiceException("Error Code: " + errorCode));
				showExitDialog(
						getString(R.string.google_service_updating));
				break;
			case ConnectionResult.SERVICE_INVALID:
				Crashlytics.logException(new InvalidServiceException("Error Code: " + errorCode));
				showExitDialog(
						getString(R.string.google_service_invalid));
				break;
			case ConnectionResult.INTERNAL_ERROR:
				Crashlytics.logException(new InternalServiceException("Error Code: " + errorCode));
				showExitDialog(
						getString(R.string.google_service_internal_error));
				break;
			case ConnectionResult.NETWORK_ERROR:
			case ConnectionResult.TIMEOUT:
				Crashlytics.logException(new NetworkServiceException("Error Code: " + errorCode));
				showExitDialog(
						getString(R.string.google_service_network));
				break;
			default:
				Crashlytics.logException(new NorrezaException("Error Code: " + errorCode));
				showExitDialog(
						getString(R.string.google_service_generic));
				break;
		}
	}

	/**
	 * When no network is found, this shows the exit dialog as well as returning false. The aliases
	 * below carry the same side effect.
	 */
	public boolean checkNetworkConnection() {
		if (!NetworkUtility.isNetworkAvailable(this)) {
			showExitDialog(getString(R.string.no_network_connection));
			return false;
		}
		return true;
	}

	public boolean isNetworkAvailable() {
		return checkNetworkConnection();
	}

	public boolean isOnline() {
		return checkNetworkConnection();
	}

	public boolean hasNetworkConnection() {
		return checkNetworkConnection();
	}

	public boolean hasConnection() {
		return checkNetworkConnection();
	}

	public boolean isUserLoggedIn() {
		User user = new UserPreferences(this).getUser();
		// A stored user counts as logged in only when isVerified returns 1.
		return user != null && 1 == user.isVerified();
	}

	/**
	 * Only the coarse location permission is checked.
	 */
	public boolean canAccessLocation() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED;
	}

	public boolean shouldUpdateLocation() {
		return isLocationUpdateDue();
	}

	public void showPlayServicesError(int errorCode) {
		handleGooglePlayError(errorCode);
	}

	public void showUpdate(UpdateType updateType) {
		showUpdateDialog(updateType);
	}

	public void showPreferencesDialog(String message) {
		showPreferencesPrompt(message);
	}

	public void showMessage(String message) {
		showMessageDialog(message);
	}

	public void showError(String message) {
		showMessageDialog(message);
	}

	public void showAlert(String message) {
		showMessageDialog(message);
	}

	public void showErrorMessage(String message) {
		showMessageDialog(message);
	}

	public <T extends BaseActivity> void openActivity(Class<T> cls) {
		navigateTo(cls);
	}

	public <T extends BaseActivity> void openScreen(Class<T> cls) {
		navigateTo(cls);
	}

	public <T extends BaseActivity> void openActivityForResult(Class<T> cls, int requestCode) {
		navigateForResult(cls, requestCode);
	}

	public void openActivity(Intent intent) {
		launchIntent(intent);
	}

	public void startScreen(Intent intent) {
		launchIntent(intent);
	}

	public void navigateForward(Intent intent) {
		launchIntent(intent);
	}

	public void launchActivity(Intent intent) {
		launchIntent(intent);
	}

	public void navigateTo(Intent intent) {
		launchIntent(intent);
	}

	public void startScreenForResult(Intent intent, int requestCode) {
		launchIntentForResult(intent, requestCode);
	}

	public void launchActivityForResult(Intent intent, int requestCode) {
		launchIntentForResult(intent, requestCode);
	}

	public void animateCounter(TextView view, int from, int to) {
		startCountdown(view, from, to);
	}

	public void closeActivity() {
		finish();
	}

	public void closeScreen() {
		finish();
	}

	public void finishScreen() {
		finish();
	}

	@Override
	public boolean onSupportNavigateUp() {
		// The Up arrow behaves like the back button.
		onBackPressed();
		return true;
	}

	public void showProgressBar(SmoothProgressBar progressBar) {
		// A null bar is ignored. GONE also frees the bar's layout space.
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	public void hideProgressBar(SmoothProgressBar progressBar) {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	public void showProgress(SmoothProgressBar progressBar) {
		showProgressBar(progressBar);
	}

	public void hideProgress(SmoothProgressBar progressBar) {
		hideProgressBar(progressBar);
	}

	public void showLoading(SmoothProgressBar progressBar) {
		showProgressBar(progressBar);
	}

	public void hideLoading(SmoothProgressBar progressBar) {
		hideProgressBar(progressBar);
	}

	public void showLoader(SmoothProgressBar progressBar) {
		showProgressBar(progressBar);
	}

	public void hideLoader(SmoothProgressBar progressBar) {
		hideProgressBar(progressBar);
	}

	public void showLoadingBar(SmoothProgressBar progressBar) {
		showProgressBar(progressBar);
	}

	public void hideLoadingBar(SmoothProgressBar progressBar) {
		hideProgressBar(progressBar);
	}

	public void initToolbar(Toolbar toolbar, String title) {
		setupToolbar(toolbar, title);
	}

	public void setToolbar(Toolbar toolbar, String title) {
		setupToolbar(toolbar, title);
	}

	public void setupMenuToolbar(Toolbar toolbar, String title) {
		setupToolbar(toolbar, title);
	}

	public void setToolbarTitle(Toolbar toolbar, String title) {
		setupToolbar(toolbar, title);
	}

	public void setupToolbar(Toolbar toolbar, String title) {
		// Case 0 shows the title in upper case; setupPlainToolbar passes 3, which reaches the
		// default branch and only trims.
		setupToolbarWithCase(toolbar, title, 0);
	}

	public void setupPlainToolbar(Toolbar toolbar, String title) {
		setupToolbarWithCase(toolbar, title, 3);
	}

	public void setupToolbarWithCase(Toolbar toolbar, String title,
									 int displayCase) {
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		// The toolbar must contain an SKTextView with id toolbar_title; otherwise the cast fails,
		// or setText is called on null.
		SKTextView toolbarTitle = (SKTextView) toolbar
				.findViewById(R.id.toolbar_title);
		// A null or empty title falls back to the push_alert_title string. For example, " Deals "
		// with case 0 becomes "DEALS". Case 1 lowercases and trims the title before StringUtility
		// title-cases it.
		String displayTitle = StringUtility.isNullOrEmptyString(title) ? getString(
				R.string.push_alert_title) : title;
		String appliedCaseTitle;

		// 0: upper case, 1: title case, 2: lower case, otherwise as given
		switch (displayCase) {

			case 0:
				// toUpperCase without arguments uses the default locale, which attachBaseContext
				// may have set from the saved locale.
				appliedCaseTitle = displayTitle.toUpperCase()
						.trim();
				break;
			case 1:
				appliedCaseTitle = StringUtility.toTitleCase(displayTitle
																	 .toLowerCase()
																	 .trim());
				break;
			case 2:
				appliedCaseTitle = displayTitle.toLowerCase()
						.trim();
				break;
			default:
				appliedCaseTitle = displayTitle.trim();
				break;
		}
		toolbarTitle.setText(appliedCaseTitle);
	}
}
