package com.norreza.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A help topic; its id is numeric and used as a view id by the help screen.
 */
@DatabaseTable
public class Category implements Serializable {
    /**
     * This is the key that Learning.category_ids refers to.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String display_name;
    @DatabaseField
    private String locale;

    public String getId() {
        return id;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getLocale() {
        return locale;
    }
}
