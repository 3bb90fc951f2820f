/*
 * Models a reply with chance counts and ranks for the daily, weekly and monthly periods, all kept
 * as strings inside the result object.
 */
package com.norreza.data.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HistoryResponse extends BaseResponse {
    @Expose
    public HistoryJSON result;

    public class HistoryJSON implements Serializable {

        @Expose
        @SerializedName("daily_chances")
        public String dailyChances;

        @Expose
        @SerializedName("weekly_chances")
        public String weeklyChances;

        @Expose
        @SerializedName("monthly_chances")
        public String monthlyChances;

        @Expose
        @SerializedName("daily_rank")
        public String dailyRank;

        @Expose
        @SerializedName("weekly_rank")
        public String weeklyRank;

        @Expose
        @SerializedName("monthly_rank")
        public String monthlyRank;

        /**
         * Here the Java names differ from the JSON keys: the *_rank_display_count values land in
         * totalDailyRanks and totalWeeklyRanks, there is no monthly counterpart, and code reading
         * these values must use the Java names.
         */
        @Expose
        @SerializedName("daily_rank_display_count")
        public String totalDailyRanks;

        @Expose
        @SerializedName("weekly_rank_display_count")
        public String totalWeeklyRanks;

    }
}
