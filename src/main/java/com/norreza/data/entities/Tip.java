package com.norreza.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Table kept by the database schema; no screen reads it.
 */
@DatabaseTable
public class Tip {
    /**
     * The table holds only this key column.
     */
    @DatabaseField(id = true)
    private String id;
}
