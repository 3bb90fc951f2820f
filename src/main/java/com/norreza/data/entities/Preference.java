package com.norreza.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A deal preference (shopping category).
 */
@DatabaseTable
public class Preference implements Serializable {
    /**
     * User.preferences stores these ids joined with "|", so an id must not contain "|".
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
