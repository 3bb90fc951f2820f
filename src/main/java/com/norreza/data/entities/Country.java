package com.norreza.data.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A country the app runs in, with the dial code put before phone numbers.
 */
@DatabaseTable
public class Country implements Serializable {
    @DatabaseField(id = true)
    private String id;
    /**
     * The JSON key is dial_code. The column keeps the Java field name, dialCode.
     */
    @SerializedName("dial_code")
    @DatabaseField
    private String dialCode;

    public String getId() {
        return id;
    }

    public String getDialCode() {
        return dialCode;
    }
}
