/*
 * Static helpers for currency display, input checks, epoch-second date formatting and simple text
 * casing. The currency helpers read the stored user's country id through UserPreferences. Most
 * other helpers first pass input through isNullOrEmptyString, which treats null, blank and the
 * literal "null" alike. The date helpers multiply seconds by 1000 and log failures to Crashlytics
 * instead of throwing.
 */
package com.norreza.utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Patterns;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.norreza.R;
import com.norreza.campaign.UserPreferences;
import com.norreza.data.entities.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class StringUtility {

    /**
     * Country id "1" gives "$" and any other id gives the Rs_Symbol resource; a null context
     * yields an empty string.
     */
    public static String getUserCurrencySymbol(Context context) {
        if (context != null) {
            UserPreferences preferences = new UserPreferences(context);
            User user = preferences.getUser();
            return ("1".equalsIgnoreCase(user.getCountryId())) ? "$" :
                    context.getResources().getString(R.string.Rs_Symbol);
        }
        return ("");
    }

    /**
     * Same country rule as the symbol: "1" maps to USD, anything else to INR.
     */
    public static String getCurrencyCode(Context context) {
        UserPreferences preferences = new UserPreferences(context);
        User user = preferences.getUser();
        return ("1".equalsIgnoreCase(user.getCountryId())) ? "USD" : "INR";
    }

    /**
     * Fraction digits are copied from the default locale's currency format, so with 2 digits
     * "1234.5" gives "1,234.50" before the symbol. Null, blank or "null" input counts as 0, while
     * other non-numeric text makes parseDouble throw NumberFormatException.
     */
    public static String getPrizeWithFormat(Context context, String rawPrize) {
        java.text.NumberFormat myFormatter = java.text.NumberFormat.getCurrencyInstance();
        java.text.NumberFormat numberFormatter = java.text.NumberFormat.getNumberInstance();
        numberFormatter.setMinimumFractionDigits(myFormatter.getMinimumFractionDigits());
        numberFormatter.setMaximumFractionDigits(myFormatter.getMaximumFractionDigits());
        double prize = Double.parseDouble(isNullOrEmptyString(rawPrize) ? "0" : rawPrize);
        // Formats the number without any currency symbol, e.g. US "1,234.50", then the user's
        // symbol is prefixed.
        String output = numberFormatter.format(prize);
        return getUserCurrencySymbol(context) + output;
    }

    /**
     * Cuts at the first ".00": "$1,234.00" becomes "$1,234", while "$1,234.50" is left as is.
     */
    public static String getPrizeWithFormatWithoutPoint(Context context, String rawPrize) {
        String output = getPrizeWithFormat(context, rawPrize);
        if (output.contains(".00")) {
            output = output.subSequence(0, output.indexOf(".00")).toString();
        }
        return output;
    }

    /**
     * @param edittext the input field
     * @return its trimmed text
     */
    public static String getString(EditText edittext) {
        return edittext.getText().toString().trim();
    }

    /***
     * Is the String null, empty or the text "null"?
     *
     * @param instring :param
     * @return true if so, else false
     */
    private static boolean isNullString(String instring) {

        // The match is exact for "" and ignores case for "null", so "NULL" also counts.
        return instring == null || "".equals(instring) || "null".equalsIgnoreCase(instring);
    }

    /***
     * Does the String contain only whitespace?
     *
     * @param instring
     * @return true if so, else false
     */
    private static boolean isEmptyString(String instring) {

        // Must not get null; isNullOrEmptyString calls it only after isNullString has ruled null
        // out.
        return instring.trim().length() == 0;
    }

    /***
     * Is the String null, "null" or blank?
     *
     * @param instring
     * @return true if so, else false
     */
    public static boolean isNullOrEmptyString(String instring) {

        return isNullString(instring) || isEmptyString(instring);
    }

    public static boolean isPhoneValid(String s) {
        // Needs exactly 10 characters, all digits 0-9: "9876543210" passes, and "98765-4321" fails
        // on the dash.
        return s.length() == 10 && !containsNonNumeric(s);
    }

    public static boolean isEmailValid(String instring) {

        // The address is trimmed before matching, so leading or trailing spaces do not fail it.
        return !isNullOrEmptyString(instring) && Patterns.EMAIL_ADDRESS.matcher(instring.trim()).matches();

    }

    /**
     * @param s name to compare
     * @return true if special characters are present else false
     */
    public static boolean isNameValid(String s) {
        // Returns true when any character lies outside a-z and 0-9, ignoring case; a space counts,
        // so "Ann Lee" gives true.
        return containsNonAlphaNumeric(s);
    }

    public static boolean containsSpecialCharacter(String s) {
        // Matches only whitespace: "a b" gives true, "a@b" gives false.
        return Pattern.compile("\\s").matcher(s).find();
    }

    public static boolean containsNonAlphaNumeric(String str) {
        return Pattern.compile("[^a-z0-9]", Pattern.CASE_INSENSITIVE).matcher(str).find();
    }

    public static boolean containsNonAlpha(String str) {
        // Null, blank or "null" input gives false; otherwise any character outside a-z, ignoring
        // case, gives true.
        if (!StringUtility.isNullOrEmptyString(str)) {
            return Pattern.compile("[^a-z]", Pattern.CASE_INSENSITIVE).matcher(str).find();
        }
        return false;
    }

    public static boolean containsNonNumeric(String str) {
        return Pattern.compile("[^0-9]").matcher(str).find();
    }


    /**
     * Convert second to date.
     *
     * @param instring the instring
     * @return the string
     */
    public static String convertToDate(String instring) {
        // instring holds epoch seconds: "86400" becomes 86,400,000 ms and is formatted as day,
        // short month and two-digit year in the default time zone and locale. Non-numeric input is
        // logged and yields an empty string.
        String strDate = "";
        if (!isNullOrEmptyString(instring)) {
            try {
                Long mSecond = Long.parseLong(instring) * 1000;
                SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yy");
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTimeInMillis(mSecond);
                strDate = formatter.format(calendar1.getTimeInMillis());
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        return strDate;
    }

    public static String convertToTime(String instring) {
        String strTime = "";

        if (!isNullOrEmptyString(instring)) {
            try {
                Long mSecond = Long.parseLong(instring) * 1000;
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTimeInMillis(mSecond);
                // HH:mm is only the fallback; the device's own time format, taken through the
                // Facebook SDK's application context, replaces it unless that lookup throws.
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                try {
                    Context context = FacebookSdk.getApplicationContext();
                    formatter = (SimpleDateFormat) DateFormat.getTimeFormat(context);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                strTime = formatter.format(calendar1.getTimeInMillis());
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        return strTime;
    }

    /**
     * A null Long becomes the text "null", which convertToDate treats as empty, so it returns "".
     */
    public static String convertToDate(Long instring) {
        return convertToDate(String.valueOf(instring));
    }

    /**
     * Returns 1, 0 or -1 for after, within the same second as, or before now. Blank input gives
     * -1, and any parse failure leaves the initial 1. Both times are formatted to whole seconds
     * and parsed back, which drops milliseconds; input "0" is in 1970 and gives -1.
     */
    public static int compareDateToCurrentDate(String input) {
        int result = 1;
        try {
            if (isNullOrEmptyString(input)) {
                return -1;
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateString = simpleDateFormat.format(Long.parseLong(input) * 1000);

            Date date1 = simpleDateFormat.parse(dateString);
            Date currentDate = new Date();
            String currentDateString = simpleDateFormat.format(currentDate);


            Date date2 = simpleDateFormat.parse(currentDateString);


            if (date1.after(date2)) {
                result = 1;
            } else if (date1.before(date2)) {
                result = -1;
            } else if (date1.equals(date2)) {
                result = 0;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);

        }
        return result;
    }

    /**
     * A null Long becomes "null", which the String overload treats as empty and answers with -1.
     */
    public static int compareDateToCurrentDate(Long input) {
        return compareDateToCurrentDate(String.valueOf(input));
    }

    /**
     * True only for text that parses to a non-zero number: "0.00" gives false, "2.5" gives true,
     * and "abc" is logged and gives false.
     */
    public static boolean isNonZero(String instring) {
        boolean result = false;
        try {
            if (!isNullOrEmptyString(instring)) {
                if (0 != Double.valueOf(instring)) {
                    result = true;
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return result;
    }

    public static boolean isGenderSelected(String value) {
        // Only "0" and "1" count as a chosen gender.
        return "0".equalsIgnoreCase(value) || "1".equalsIgnoreCase(value);
    }

    /**
     * Space-separated tokens are lowercased and their first letter capitalised, and runs of spaces
     * collapse to one: "hELLO   wORLD" becomes "Hello World". Null or blank input is returned
     * unchanged.
     */
    public static String toTitleCase(String str) {

        if (isNullOrEmptyString(str)) {
            return str;
        }
        StringTokenizer st = new StringTokenizer(str, " ");
        StringBuilder tmp = new StringBuilder();
        String[] full;

        while (st.hasMoreElements()) {
            tmp.append(st.nextElement()).append(" ");
        }
        full = tmp.toString().toLowerCase().trim().split(" ");
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < full.length; i++) {
            data.append(Character.toUpperCase(full[i].charAt(0))).append(full[i].substring(1)).append(" ");

        }
        return data.toString().trim();
    }

    public static String replaceSpaceWithUnderScore(String title) {
        // Each run of whitespace becomes one underscore: "a  b c" gives "a_b_c".
        return title.replaceAll("\\s+", "_");

    }
}
