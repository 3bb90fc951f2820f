package com.norreza.utils;

/**
 * Eagerly created single instance; value starts as null until setValue.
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
