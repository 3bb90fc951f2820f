package com.norreza.data.entities;

/**
 * The name fields of a Facebook profile.
 */
public class FbUser {
    private String first_name;
    private String last_name;

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }
}
