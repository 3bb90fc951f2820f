package com.norreza.data.entities;

/**
 * The name fields of a Facebook profile.
 */
public class FbUser {
    /**
     * There is no SerializedName here, so any mapping by field name depends on these exact
     * underscored names.
     */
    private String first_name;
    private String last_name;

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }
}
