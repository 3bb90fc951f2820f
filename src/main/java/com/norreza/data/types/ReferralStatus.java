/*
 * Maps referral states to string codes and back.
 */
package com.norreza.data.types;

import com.norreza.utils.StringUtility;

public enum ReferralStatus {
    EXPIRED("0"),
    APPROVED("1"),
    WAITING("2"),
    NONE("100");

    private String value;

    ReferralStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Input that StringUtility.isNullOrEmptyString accepts counts as EXPIRED, not NONE. "100" and
     * unknown codes fall through to NONE.
     */
    public static ReferralStatus fromValue(String value){
        if (EXPIRED.getValue().equalsIgnoreCase(value) || StringUtility.isNullOrEmptyString(value)) {
            return EXPIRED;
        } else if (APPROVED.getValue().equalsIgnoreCase(value)) {
            return APPROVED;
        } else if (WAITING.getValue().equalsIgnoreCase(value)) {
            return WAITING;
        }

        return NONE;
    }
}
