/*
 * Maps draw statuses to and from lowercase string codes: fromValue parses a stored code and
 * getValue gives it back.
 */
package com.norreza.data.types;

public enum DrawStatus {
    NONE("none"),
    UNCLAIMED("claim"),
    PROCESSING("processing"),
    PAID("paid"),
    REJECTED("rejected"),
    EXPIRED("expired"),
    RETRY("retry");

    private String value;

    DrawStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Matching ignores case, so "PAID" gives PAID. Null, "none" and any unknown code reach the
     * final return as NONE, because equalsIgnoreCase is false for each of them.
     */
    public static DrawStatus fromValue(String value){
        if (UNCLAIMED.getValue().equalsIgnoreCase(value)) {
            return UNCLAIMED;
        } else if (PROCESSING.getValue().equalsIgnoreCase(value)) {
            return PROCESSING;
        } else if (PAID.getValue().equalsIgnoreCase(value)) {
            return PAID;
        } else if (REJECTED.getValue().equalsIgnoreCase(value)) {
            return REJECTED;
        } else if (EXPIRED.getValue().equalsIgnoreCase(value)) {
            return EXPIRED;
        } else if (RETRY.getValue().equalsIgnoreCase(value)) {
            return RETRY;
        }

        return NONE;
    }
}
