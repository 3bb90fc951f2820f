/*
 * Pairs draw kinds with numeric string codes and parses codes back, folding several codes into one
 * constant.
 */
package com.norreza.data.types;

public enum DrawType {

    DRAW_TYPE_DAILY("1"),
    DRAW_TYPE_MONTHLY("2"),
    DRAW_TYPE_WEEKLY("6"),
    DRAW_TYPE_LEADERBOARD_DAILY("3"),
    DRAW_TYPE_LEADERBOARD_MONTHLY("4"),
    DRAW_TYPE_LEADERBOARD_WEEKLY("5"),
    NONE("100");

    private String value;

    DrawType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Codes "1", "2" and "6" all return DRAW_TYPE_DAILY, and "3", "4" and "5" return
     * DRAW_TYPE_LEADERBOARD_DAILY, so only those two constants or NONE come back. "100", null and
     * unknown codes give NONE.
     */
    public static DrawType fromValue(String value){

        if (DRAW_TYPE_DAILY.getValue().equalsIgnoreCase(value) || DRAW_TYPE_MONTHLY.getValue().equalsIgnoreCase(value)
                || DRAW_TYPE_WEEKLY.getValue().equalsIgnoreCase(value)) {
            return DRAW_TYPE_DAILY;
        } else if (DRAW_TYPE_LEADERBOARD_DAILY.getValue().equalsIgnoreCase(value) || DRAW_TYPE_LEADERBOARD_MONTHLY.getValue().equalsIgnoreCase(value)
                || DRAW_TYPE_LEADERBOARD_WEEKLY.getValue().equalsIgnoreCase(value)) {
            return DRAW_TYPE_LEADERBOARD_DAILY;
        }

        return NONE;
    }

}
