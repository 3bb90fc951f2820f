package com.norreza.data.entities;

import java.io.Serializable;

/**
 * One winner of a draw.
 */
public class WinnerDetails implements Serializable {
    private String name;
    /**
     * This is filled only by parsing. The class has no setters.
     */
    private String phone;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
