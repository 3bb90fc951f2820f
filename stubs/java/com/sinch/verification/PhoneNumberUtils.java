// Stand-in for the Sinch Verification SDK's com.sinch.verification.PhoneNumberUtils, on Android's
// own phone number utilities.
package com.sinch.verification;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class PhoneNumberUtils {

    /** The country of the network, else of the SIM, else of the default locale, upper case. */
    public static String getDefaultCountryIso(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getNetworkCountryIso();
        if (TextUtils.isEmpty(iso) && tm != null) {
            iso = tm.getSimCountryIso();
        }
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        return iso.toUpperCase(Locale.US);
    }

    /** The number in E.164 form, or null when it is not a valid number for the country. */
    public static String formatNumberToE164(String number, String countryIso) {
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(countryIso)) {
            return null;
        }
        return android.telephony.PhoneNumberUtils.formatNumberToE164(number, countryIso.toUpperCase(Locale.US));
    }
}
