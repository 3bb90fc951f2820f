package com.norreza;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.norreza.api.ApiFactory;
import com.norreza.campaign.UserPreferences;
import com.norreza.data.entities.User;
import com.norreza.server.NorrezaServer;
import com.norreza.utils.PreferenceUtility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the job tests: the server stand-in, a signed-in user, screens started from the
 * Intent the app sends, and waiting for the server's answers on the main looper.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void startServer() throws IOException {
        NorrezaServer.start();
    }

    /**
     * Logs in and verifies through the app's own ApiService, stores the user as LoginActivity does,
     * and marks the date of birth and goodness preferences as done, so the launcher routes to the
     * goodness stories.
     */
    public static User signIn(String phone) throws IOException {
        Context context = context();
        // LoginActivity has the phone-state permission granted before it logs in; a phone has an IMEI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setImei("356938035643809");
        User user = ApiFactory.getUniqueDeviceService(context).loginWithPhone(phone, "4", "device-1", "token", "arn",
                "18.5", "73.8", "jws", "Asia/Kolkata", false, "F", "Pune", "Maharashtra").execute().body().result.user;
        // The user is saved before verifyLogin because the authenticated services need a stored
        // user; the second save keeps the verified user.
        UserPreferences preferences = new UserPreferences(context);
        preferences.saveUser(user);
        user = ApiFactory.getAuthAndDeviceService(context).verifyLogin(phone).execute().body().result.user;
        preferences.saveUser(user);
        // These two flags make the launcher skip the date of birth and preference screens.
        PreferenceUtility.putBoolean(context, "DOB_REQUIRED", false);
        PreferenceUtility.putBoolean(context, "GOODNESS_PREF_SAVED", true);
        return user;
    }

    /** Starts the launcher as Android does. */
    public static Activity launchApp() {
        Context context = context();
        return launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** A link tapped in a browser, sent to the activity the manifest resolves it to. */
    public static Intent link(String url) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest decides the target, so the link reaches the same activity a browser tap
        // would.
        ActivityInfo target = context().getPackageManager().resolveActivity(view, 0).activityInfo;
        return view.setClassName(target.packageName, target.name);
    }

    /** Creates, starts and resumes the activity the intent names, then lets the server answer. */
    public static <T extends Activity> T launch(Intent intent) {
        try {
            // The intent must name a component; the unchecked cast trusts the caller's T.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            // Server answers to calls made in onCreate or onResume land before the activity is
            // returned.
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next screen of that type the app started, passing over the others started on the way. */
    public static Intent started(Class<?> type) {
        // Intents passed over are consumed and cannot be read again.
        for (Intent intent = nextStarted(); intent != null; intent = nextStarted()) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** Launches the next screen the app started, which must be of that type. */
    public static <T extends Activity> T follow(Class<T> type) {
        Intent intent = nextStarted();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError(type.getSimpleName() + " expected, started: " + intent);
        }
        return launch(intent);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds; server answers arrive from OkHttp's threads. */
    public static void await(BooleanSupplier condition) {
        // Wall-clock deadline of 10 s, since network answers come on real threads, not the paused
        // looper.
        long end = System.currentTimeMillis() + 10_000;
        // The looper runs once before the first check so already posted work is seen.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            // Gives OkHttp's threads a chance to run between looks.
            Thread.yield();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Runs the main looper until no server call is in flight, three looks in a row. OkHttp names a
     * dispatcher thread after the call it runs, and Retrofit posts the answer to the main looper
     * before the name goes back.
     */
    public static void settle() {
        // An array, because the lambda cannot reassign a captured local.
        int[] quiet = {0};
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(t -> t.getName().startsWith("OkHttp http"));
            // Any busy look resets the count; quiet means three consecutive looks with no OkHttp
            // call thread.
            quiet[0] = busy ? 0 : quiet[0] + 1;
            return quiet[0] >= 3;
        });
    }
}
