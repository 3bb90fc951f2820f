package com.norreza.utils;

/**
 * Eagerly created single instance; the pending deal id starts as null until setPendingDealId.
 */
public class DealManager {

    private static DealManager instance = new DealManager();
    private int count = 0;
    private int index = 0;

    private String value;

    private DealManager() {
    }

    public static DealManager getInstance() {
        return instance;
    }

    public String getPendingDealId() {
        return value;
    }

    public void setPendingDealId(String value) {
        this.value = value;
    }
}
