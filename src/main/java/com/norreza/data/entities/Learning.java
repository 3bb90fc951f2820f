package com.norreza.data.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A help tip, shown under every category whose id is in category_ids.
 */
@DatabaseTable
public class Learning implements Serializable {
    @DatabaseField(id = true)
    private String id;
    /**
     * SERIALIZABLE stores the whole array as one blob, so SQL cannot query a single category id.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private String[] category_ids;
    @DatabaseField
    private String description;

    public String[] getCategory_ids() {
        return category_ids;
    }

    public String getDescription() {
        return description;
    }
}
