/*
 * Stores the user's language choice in preferences and applies it to a Context, accepting just two
 * tags, hi_IN and en_US. setLocale saves a tag and applies it, applySavedLocale reapplies whatever
 * was saved, and getLocaleId maps a tag to a numeric id. On API 17 and up the result is a new
 * configuration Context, which the caller must use in place of the old one. On older releases the
 * given context's Resources are updated in place and the same context is returned.
 */
package com.norreza.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.HashMap;
import java.util.Locale;

public class LocaleUtils {

    private static HashMap<String, Integer> localeIds = new HashMap<>();
    static {
        localeIds.put("hi_IN", 2);
        localeIds.put("en_US", 1);
    }

    /**
     * Trims before the lookup, so " hi_IN " gives 2. Null, empty or any other tag gives 1, the
     * en_US id.
     */
    public static int getLocaleId(String locale) {
        if (!StringUtility.isNullOrEmptyString(locale)) {
            locale = locale.trim();
            if (localeIds.get(locale) != null) {
                return localeIds.get(locale);
            }
        }

        return 1;
    }
    public static Context applySavedLocale(Context context) {
        String savedLocale = getSavedLocale(context);
        if (!StringUtility.isNullOrEmptyString(savedLocale)) {
            return setLocale(context, savedLocale);
        }

        return context;
    }

    public static Context setLocale(Context context, String locale) {
        Context resultingContext = context;

        // Unsupported tags are neither saved nor applied, and the passed context comes back
        // unchanged. The check compares exact strings without trimming.
        if (isSupportedLocale(locale)) {
            saveLocale(context, locale);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                resultingContext = applyLocaleApi17(context, locale);
            } else {
                resultingContext = applyLocaleLegacy(context, locale);
            }
        }

        return resultingContext;
    }

    private static boolean isSupportedLocale(String locale) {
        return "hi_IN".equals(locale) || "en_US".equals(locale);
    }

    private static void saveLocale(Context context, String locale) {
        PreferenceUtility.putString(context, "USER_LOCALE", locale);
    }

    public static String getSavedLocale(Context context) {
        String savedLocale = PreferenceUtility.getString(context, "USER_LOCALE", "");

        return savedLocale;
    }

    @TargetApi(17)
    private static Context applyLocaleApi17(Context context, String userLocale) {
        Locale usersLocale = new Locale(getLanguage(userLocale), getCountry(userLocale));
        // Locale.setDefault changes the JVM-wide default locale, so any formatting that relies on
        // the default also follows the user's choice.
        Locale.setDefault(usersLocale);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(usersLocale);
        configuration.setLayoutDirection(usersLocale);

        return context.createConfigurationContext(configuration);
    }

    private static String getCountry(String userLocale) {
        // Index 1 exists only for tags that contain an underscore. setLocale passes nothing but
        // hi_IN or en_US, so both halves are always present.
        return userLocale.split("_")[1];
    }

    private static String getLanguage(String userLocale) {
        return userLocale.split("_")[0];
    }

    private static Context applyLocaleLegacy(Context context, String userLocale) {
        Locale usersLocale = new Locale(getLanguage(userLocale), getCountry(userLocale));
        Locale.setDefault(usersLocale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = usersLocale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }
}
