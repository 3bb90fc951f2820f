/*
 * Maps each of six draw kinds one-to-one to a numeric string code, unlike DrawType, which folds
 * several codes together.
 */
package com.norreza.data.types;

public enum DrawTypes {
    DRAW_TYPE_DAILY("1"),
    DRAW_TYPE_MONTHLY("2"),
    DRAW_TYPE_LEADERBOARD_DAILY("3"),
    DRAW_TYPE_LEADERBOARD_MONTHLY("4"),
    DRAW_TYPE_LEADERBOARD_WEEKLY("5"),
    DRAW_TYPE_WEEKLY("6");

    private String value;

    DrawTypes(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Chained conditionals test the codes in order from "1" to "6", ignoring case. There is no
     * NONE constant, so null or an unknown code returns null, and callers must check for it before
     * using the result.
     */
    public static DrawTypes fromValue(String value) {
        return DRAW_TYPE_DAILY.getValue().equalsIgnoreCase(value) ? DRAW_TYPE_DAILY
                : DRAW_TYPE_MONTHLY.getValue().equalsIgnoreCase(value) ? DRAW_TYPE_MONTHLY
                : DRAW_TYPE_LEADERBOARD_DAILY.getValue().equalsIgnoreCase(value) ? DRAW_TYPE_LEADERBOARD_DAILY
                : DRAW_TYPE_LEADERBOARD_MONTHLY.getValue().equalsIgnoreCase(value) ? DRAW_TYPE_LEADERBOARD_MONTHLY
                : DRAW_TYPE_LEADERBOARD_WEEKLY.getValue().equalsIgnoreCase(value) ? DRAW_TYPE_LEADERBOARD_WEEKLY
                : DRAW_TYPE_WEEKLY.getValue().equalsIgnoreCase(value) ? DRAW_TYPE_WEEKLY
                : null;
    }
}
