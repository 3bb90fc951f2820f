/*
 * Translates media kinds to and from the string codes "0" to "6", with getValue for writing and
 * fromValue for reading.
 */
package com.norreza.data.types;

public enum MediaType {
    NONE("0"),
    IMAGE("1"),
    COUPON("2"),
    VIDEO("3"),
    GIF("4"),
    VAST("5"),
    YOUTUBE("6");

    private String value;

    MediaType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * GIF is checked before VIDEO, but the codes are distinct, so the order has no effect. "0",
     * null and unknown codes all return NONE.
     */
    public static MediaType fromValue(String value){
        if (IMAGE.getValue().equalsIgnoreCase(value)) {
            return IMAGE;
        } else if (COUPON.getValue().equalsIgnoreCase(value)) {
            return COUPON;
        } else if (GIF.getValue().equalsIgnoreCase(value)) {
            return GIF;
        } else if (VIDEO.getValue().equalsIgnoreCase(value)) {
            return VIDEO;
        } else if (VAST.getValue().equalsIgnoreCase(value)) {
            return VAST;
        } else if (YOUTUBE.getValue().equalsIgnoreCase(value)) {
            return YOUTUBE;
        }

        return NONE;
    }
}
