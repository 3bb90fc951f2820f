/*
 * Holds one win record read by Gson: date, draw type and prize amount, all as text.
 */
package com.norreza.data.entities;

import com.google.gson.annotations.SerializedName;
import com.norreza.utils.StringUtility;

import java.io.Serializable;

public class UserWinSummary implements Serializable{
    @SerializedName("created_at")
    private String winDate;

    @SerializedName("draw_type")
    private String winType;

    @SerializedName("prize_amount")
    private String winAmount;

    public String getWinAmount() {
        return winAmount;
    }

    /**
     * Returns created_at formatted by StringUtility.convertToDate, not the raw value.
     */
    public String getWinDate() {
        return StringUtility.convertToDate(winDate);
    }

    public String getWinType() {
        return winType;
    }
}
