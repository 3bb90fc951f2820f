/*
 * Static helpers used across screens: version checks that read values stored through
 * PreferenceUtility, the choice of update prompt text, registration of the app's notification
 * channels, locale analytics, wallpaper loading, resizing and setting, and soft keyboard control.
 * The version helpers depend on LATEST_APP_VERSION and LAST_VERSION_CHECK_TIME being written
 * elsewhere; when neither key exists they report no update and a check due. The wallpaper helpers
 * can be chained: loadBitmap fetches an image, fitBitmapToSize crops it to a target size, and one
 * of the set methods applies the result.
 */
package com.norreza.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.norreza.R;

import java.util.Calendar;

public class AppUtils {

    /**
     * Returns true only when a stored latest version code exists and is strictly greater than this
     * build's code; a stored "354" gives true and "353" gives false. A missing or empty value
     * gives false without any parsing.
     */
    public static boolean isAppOutdated(Context context) {
        String latestAppVersion = PreferenceUtility.getString(context, "LATEST_APP_VERSION", "");
        if (!StringUtility.isNullOrEmptyString(latestAppVersion)) {
            // version code of this build
            int currentVersion = 353;
            // Integer.parseInt throws NumberFormatException if the stored value is not a plain
            // integer, and nothing here catches it.
            int latestVersion = Integer.parseInt(latestAppVersion);
            if (currentVersion < latestVersion) {
                return true;
            }
        }
        return false;
    }

    /**
     * A check is due when none has been recorded, since 0 is the stored default, or when strictly
     * more than eight hours have passed since the recorded one: a check exactly 28,800,000 ms ago
     * is not yet due, one nine hours ago is.
     */
    public static boolean isVersionCheckDue(Context context) {
        long lastVersionCheckTime = PreferenceUtility.getLong(context, "LAST_VERSION_CHECK_TIME", 0L);
        long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
        // 8 × 60 × 60 × 1000 = 28,800,000, which fits in int before being widened to long.
        long eightHoursInMillis = 8 * 60 * 60 * 1000;
        if (0L == lastVersionCheckTime || (currentTimeInMillis - lastVersionCheckTime) > eightHoursInMillis) {
            return true;
        }
        return false;
    }

    /**
     * Maps the update kind to a string resource; SOFT_UPDATE has no case of its own and reaches
     * the default, the generic new-version text. Switching on a null argument throws
     * NullPointerException.
     */
    public static String getUpdateMessage(Context context, AppEnums.UpdateType forceUpdate) {
        String updateMessage;
        switch (forceUpdate) {
            case FORCE_UPDATE:
                updateMessage = context.getString(R.string.new_version_forced);
                break;
            case MEDIA_UPDATE:
                updateMessage = context.getString(R.string.new_campaign_update);
                break;
            default:
                updateMessage = context.getString(R.string.new_version_available);
        }

        return updateMessage;
    }

    /**
     * An empty array counts as not all zero, so {} gives false, {0, 0} gives true and {0, 3} gives
     * false at the first nonzero element.
     */
    public static boolean areAllZero(int[] array) {
        if (array.length < 1) {
            return false;
        }
        for (int i : array) {
            if (i != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Registers ten channels with ids "1" to "10"; a notification must be posted with one of these
     * id strings to land in the matching channel. Channels 1 to 4 use high importance and 5 to 10
     * default importance, and all share the green light and the same vibration pattern. Below
     * Android O, or when no notification service is returned, nothing is registered.
     */
    public static void createNotificationChannels(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // NotificationChannel exists only from API 26, so every channel call has to stay inside
        // this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (null != notificationManager) {
                // General
                String generalChannel = "1";
                String generalChannelName = "General notifications";

                NotificationChannel generalNotificationChannel = new NotificationChannel(generalChannel, generalChannelName,
                        NotificationManager.IMPORTANCE_HIGH);
                generalNotificationChannel
                        .setDescription("General information and broadcasts from Norreza");
                generalNotificationChannel.enableLights(true);
                generalNotificationChannel.setLightColor(Color.GREEN);
                // The pattern lists alternating off and on durations in milliseconds: no delay,
                // vibrate 1000, pause 500, vibrate 1000.
                generalNotificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                generalNotificationChannel.enableVibration(true);
                // Creating a channel whose id already exists is accepted by the platform, which
                // then updates only details such as name and description, so changing importance,
                // light or vibration here does not reach devices that already have the channel.
                notificationManager.createNotificationChannel(generalNotificationChannel);
                // App updates
                String appUpdateChannel = "2";
                String appUpdateChannelName = "App Updates";

                NotificationChannel appUpdateNotificationChannel = new NotificationChannel(appUpdateChannel, appUpdateChannelName,
                        NotificationManager.IMPORTANCE_HIGH);
                appUpdateNotificationChannel
                        .setDescription("Information regarding newer versions and application updates");
                appUpdateNotificationChannel.enableLights(true);
                appUpdateNotificationChannel.setLightColor(Color.GREEN);
                appUpdateNotificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                appUpdateNotificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(appUpdateNotificationChannel);
                // +Chances
                String bonusChannel = "3";
                String bonusChannelName = "+Chances";

                NotificationChannel bonusNotificationChannel = new NotificationChannel(bonusChannel, bonusChannelName,
                        NotificationManager.IMPORTANCE_HIGH);
                bonusNotificationChannel
                        .setDescription("Information regarding +Chances");
                bonusNotificationChannel.enableLights(true);
                bonusNotificationChannel.setLightColor(Color.GREEN);
                bonusNotificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                bonusNotificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(bonusNotificationChannel);
                // Multiply Goodness
                String xGoodnessChannel = "4";
                String xGoodnessChannelName = "xGoodness";

                NotificationChannel xGoodnessNotificationChannel = new NotificationChannel(xGoodnessChannel, xGoodnessChannelName,
                        NotificationManager.IMPORTANCE_HIGH);
                xGoodnessNotificationChannel
                        .setDescription("Information regarding Multiply Goodness");
                xGoodnessNotificationChannel.enableLights(true);
                xGoodnessNotificationChannel.setLightColor(Color.GREEN);
                xGoodnessNotificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                xGoodnessNotificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(xGoodnessNotificationChannel);
                // Flash deals
                String flashDealsChannel = "5";
                String flashDealsChannelName = "Flash deals";

                // From this channel on, importance drops to IMPORTANCE_DEFAULT.
                NotificationChannel flashDealsNotificationChannel = new NotificationChannel(flashDealsChannel, flashDealsChannelName,
                        NotificationManager.IMPORTANCE_DEFAULT);
                flashDealsNotificationChannel
                        .setDescription("Updates on Flash Deals");
                flashDealsNotificationChannel.enableLights(true);
                flashDealsNotificationChannel.setLightColor(Color.GREEN);
                flashDealsNotificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                flashDealsNotificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(flashDealsNotificationChannel);
                // Events
                String eventsChannel = "6";
                String eventsChannelName = "Events";

                NotificationChannel eventsNotificationChannel = new NotificationChannel(eventsChannel, eventsChannelName,
                        NotificationManager.IMPORTANCE_DEFAULT);
                eventsNotificationChannel
                        .setDescription("Reminders for saved events");
                eventsNotificationChannel.enableLights(true);
                eventsNotificationChannel.setLightColor(Color.GREEN);
                eventsNotificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                eventsNotificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(eventsNotificationChannel);
                // Offers
                String offersChannel = "7";
                String offersChannelName = "Offers";

                NotificationChannel offersNotificationChannel = new NotificationChannel(offersChannel, offersChannelName,
                        NotificationManager.IMPORTANCE_DEFAULT);
                offersNotificationChannel
                        .setDescription("Information regarding saved offers");
                offersNotificationChannel.enableLights(true);
                offersNotificationChannel.setLightColor(Color.GREEN);
                offersNotificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                offersNotificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(offersNotificationChannel);
                // Invite Friend
                String inviteFriendChannel = "8";
                String inviteFriendChannelName = "Invite Friend";

                NotificationChannel inviteFriendNotificationChannel = new NotificationChannel(inviteFriendChannel, inviteFriendChannelName,
                        NotificationManager.IMPORTANCE_DEFAULT);
                inviteFriendNotificationChannel
                        .setDescription("Information and updates on Referrals and Invite Friends");
                inviteFriendNotificationChannel.enableLights(true);
                inviteFriendNotificationChannel.setLightColor(Color.GREEN);
                inviteFriendNotificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                inviteFriendNotificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(inviteFriendNotificationChannel);
                // Rewards
                String rewardsChannel = "9";
                String rewardsChannelName = "Rewards";

                NotificationChannel rewardsNotificationChannel = new NotificationChannel(rewardsChannel, rewardsChannelName,
                        NotificationManager.IMPORTANCE_DEFAULT);
                rewardsNotificationChannel
                        .setDescription("Information and updates of Rewards and Wins");
                rewardsNotificationChannel.enableLights(true);
                rewardsNotificationChannel.setLightColor(Color.GREEN);
                rewardsNotificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                rewardsNotificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(rewardsNotificationChannel);
                // Settings
                String settingsChannel = "10";
                String settingsChannelName = "Settings";

                NotificationChannel settingsNotificationChannel = new NotificationChannel(settingsChannel, settingsChannelName,
                        NotificationManager.IMPORTANCE_DEFAULT);
                settingsNotificationChannel
                        .setDescription("App settings and instructions");
                settingsNotificationChannel.enableLights(true);
                settingsNotificationChannel.setLightColor(Color.GREEN);
                settingsNotificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                settingsNotificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(settingsNotificationChannel);
            }
        }
    }

    /**
     * The bundle key is the locale string itself and its integer value is whatever
     * LocaleUtils.getLocaleId returns for it, so each locale shows up as a separate parameter name
     * on the same event.
     */
    public static void logLocaleEvent(Context c, String currentLocale) {
        Bundle bundle = new Bundle();
        bundle.putInt(currentLocale, LocaleUtils.getLocaleId(currentLocale));
        FirebaseAnalytics.getInstance(c).logEvent("USER_LOCALE_TYPE_ANALYTICS", bundle);
    }

    /**
     * Picasso's get() blocks until the image is downloaded and decoded, so callers must run this
     * off the main thread; load and decode failures surface as the thrown exception.
     */
    public static Bitmap loadBitmap(String imageString, Context context) throws Exception {
        return Picasso.with(context).load(imageString).get();
    }

    /**
     * Fills a width x height ARGB_8888 bitmap. The source is scaled to the target's height when it
     * is wider in aspect than the target, and to its width otherwise, so the other axis may
     * overflow and be cropped.
     */
    public static Bitmap fitBitmapToSize(int width, int height, Bitmap originalBitmap) throws Exception {

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        float originalWidth = originalBitmap.getWidth(), originalHeight = originalBitmap.getHeight();

        Canvas canvas = new Canvas(bitmap);
        float scale, xTranslation = 0.0f, yTranslation = 0.0f;

        // Cross-multiplying compares aspect ratios without division: a 2000 × 1000 source into a
        // 1000 × 1000 target gives 2,000,000 > 1,000,000, so it takes this height branch.
        if (originalWidth * height > originalHeight * width) {
            scale = height / originalHeight;
            // Continuing that example, scale is 1000 / 1000 = 1 and the width overflows by 1000,
            // so xTranslation = -1000 × 0.2 = -200: 200 px are cut from the left edge and 800 from
            // the right, not an even split.
            xTranslation = (width - originalWidth * scale) * 0.2f;

        } else {
            scale = width / originalWidth;
            // Here the overflow is vertical and 40% of it is cut from the top: a 1000 × 2000
            // source in a 1000 × 1000 target gives scale 1 and yTranslation -400, leaving 600 px
            // cut from the bottom.
            yTranslation = (height - originalHeight * scale) * 0.4f;
        }

        Matrix transformation = new Matrix();
        // postTranslate on an identity matrix followed by preScale gives translate × scale, so
        // each point is scaled first and then shifted; the offsets computed above are in target
        // pixels and must not be scaled.
        transformation.postTranslate(xTranslation, yTranslation);
        transformation.preScale(scale, scale);

        Paint paint = new Paint();
        paint.setFilterBitmap(true);

        canvas.drawBitmap(originalBitmap, transformation, paint);

        return bitmap;
    }

    /**
     * Replaces the system wallpaper; unlike the two methods below it has no API level check and
     * reports nothing back.
     */
    public static void setWallpaper(Bitmap bitmap, Context context) throws Exception {
        WallpaperManager manager = WallpaperManager.getInstance(context);
        manager.setBitmap(bitmap);
    }

    /**
     * On API 24 and above sets only the home screen wallpaper, with a null crop hint so the whole
     * bitmap is used and with backup allowed; setBitmap returns a positive wallpaper id on success
     * and 0 on failure, which the comparison turns into a boolean. Below API 24 it returns false
     * without touching the wallpaper.
     */
    public static boolean setHomeWallpaper(Bitmap bitmap, Context context) throws Exception {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                WallpaperManager.getInstance(context).setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM) > 0;
    }

    /**
     * Same as setHomeWallpaper but with FLAG_LOCK, so only the lock screen wallpaper changes.
     */
    public static boolean setLockWallpaper(Bitmap bitmap, Context context) throws Exception {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                WallpaperManager.getInstance(context).setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK) > 0;
    }

    /**
     * Shows the soft keyboard if it is hidden, with SHOW_FORCED, and hides it if it is showing.
     */
    public static void toggleKeyboard(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused, a new unattached View is created so getWindowToken has an object
        // to be called on.
        if (null == view) {
            view = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
