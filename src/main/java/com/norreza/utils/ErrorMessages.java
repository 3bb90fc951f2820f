/*
 * Turns an error code into a user-facing retry message. It looks the code up in a fixed table of
 * string resource ids and wraps the resolved text, or a caller-supplied fallback, in the
 * retry_error_msg format string.
 */
package com.norreza.utils;

import android.content.Context;

import com.norreza.R;

import java.util.HashMap;

public class ErrorMessages {

    /**
     * Filled once in the static block. Keys are matched exactly, so a code that differs in case or
     * has surrounding spaces counts as unknown.
     */
    private static HashMap<String, Integer> errorCodeMessages = new HashMap<>();

    static {
        errorCodeMessages.put("PAYTM_100", R.string.dt_facebook);
        errorCodeMessages.put("PAYTM_101", R.string.dt_subscribe);
        errorCodeMessages.put("PAYTM_102", R.string.dt_visit_site);
        errorCodeMessages.put("PAYTM_103", R.string.dt_visit_estore);
        errorCodeMessages.put("PAYTM_104", R.string.dt_learn_more);
        errorCodeMessages.put("PAYTM_105", R.string.dt_discover);
        errorCodeMessages.put("PAYTM_106", R.string.dt_find_more);
        errorCodeMessages.put("BANK_100", R.string.dt_sign_up);
        errorCodeMessages.put("BANK_101", R.string.dt_req_sample);
        errorCodeMessages.put("BANK_102", R.string.dt_donate_now);
        errorCodeMessages.put("BANK_103", R.string.dt_free_sample);
        errorCodeMessages.put("BANK_104", R.string.dt_rate_us);
        errorCodeMessages.put("BANK_105", R.string.dt_review);
        errorCodeMessages.put("BANK_106", R.string.dt_follow_me);
    }

    public static String getErrorMessage(Context context, String errorCode, String defaultMessage) {
        String message = null;

        // Null, empty or unmapped codes fall back to defaultMessage. Only when that is also null
        // or empty does the general retry text appear, and that text is used without any format
        // argument.
        if (StringUtility.isNullOrEmptyString(errorCode)
                || errorCodeMessages.get(errorCode) == null) {
            if (!StringUtility.isNullOrEmptyString(defaultMessage)) {
                message = context.getString(R.string.retry_error_msg, defaultMessage);
            } else {
                message = context.getString(R.string.retry_general_error);
            }
        } else {
            int stringId = errorCodeMessages.get(errorCode);
            String errorCodeMessage = context.getString(stringId);
            message = context.getString(R.string.retry_error_msg, errorCodeMessage);
        }

        return message;
    }
}
