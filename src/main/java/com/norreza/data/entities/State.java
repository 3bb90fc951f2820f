package com.norreza.data.entities;

import java.util.List;

/**
 * A state with its districts, read from the bundled states file.
 */
public class State {
    /**
     * This is filled only by parsing. The class has no constructor or setters.
     */
    private String state;
    private List<String> districts;

    public String getState() {
        return state;
    }

    public List<String> getDistricts() {
        return districts;
    }
}
