/*
 * Converts between campaign kinds and the string codes they are stored as: each constant holds its
 * code, getValue returns it, and fromValue maps a code back to a constant.
 */
package com.norreza.data.types;

import com.norreza.utils.StringUtility;

public enum CampaignType {
    NONE("0"),
    REGISTER_VIEW("1"),
    CALL_ME_BACK("4"),
    SAVE_COUPON("2"),
    DOWNLOAD_APP("5"),
    SHARE_FB("30"),
    VIEW_URL("6"),
    SHARE_ON_WHATSAPP("7"),
    EVENT_REMINDER("8");

    private String value;

    CampaignType(String value) {
        this.value = value;
    }

    /**
     * Compares the input against each code in turn, ignoring case, so declaration order does not
     * matter. Input that StringUtility.isNullOrEmptyString accepts yields REGISTER_VIEW. Unmatched
     * codes, including "0", fall through to NONE.
     */
    public static CampaignType fromValue(String value) {
        if (StringUtility.isNullOrEmptyString(value) || REGISTER_VIEW.getValue().equalsIgnoreCase(value)) {
            return REGISTER_VIEW;
        } else if (CALL_ME_BACK.getValue().equalsIgnoreCase(value)) {
            return CALL_ME_BACK;
        } else if (SAVE_COUPON.getValue().equalsIgnoreCase(value)) {
            return SAVE_COUPON;
        } else if (DOWNLOAD_APP.getValue().equalsIgnoreCase(value)) {
            return DOWNLOAD_APP;
        } else if (SHARE_FB.getValue().equalsIgnoreCase(value)) {
            return SHARE_FB;
        } else if (VIEW_URL.getValue().equalsIgnoreCase(value)) {
            return VIEW_URL;
        } else if (SHARE_ON_WHATSAPP.getValue().equalsIgnoreCase(value)) {
            return SHARE_ON_WHATSAPP;
        } else if (EVENT_REMINDER.getValue().equalsIgnoreCase(value)) {
            return EVENT_REMINDER;
        }

        return NONE;
    }

    public String getValue() {
        return value;
    }
}
