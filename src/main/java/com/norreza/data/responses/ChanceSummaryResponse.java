/*
 * Models a reply that summarises chances. Its result object carries the remaining count, chances
 * and ranks for the daily, weekly and monthly periods, prize figures, and optional Event, Quizlet
 * and Survey entries. Most counts and ranks arrive as strings, so callers must parse them before
 * doing arithmetic.
 */
package com.norreza.data.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.norreza.data.entities.Event;

import java.io.Serializable;

public class ChanceSummaryResponse extends BaseResponse {
    @Expose
    public JSONChanceSummary result;

    public class JSONChanceSummary implements Serializable {

        /**
         * This is the only integer field here, so a missing key leaves it at 0, which cannot be
         * told apart from a real zero.
         */
        @Expose
        @SerializedName("chances_left")
        public int chancesLeft;

        @Expose
        @SerializedName("download_url")
        public String downloadUrl;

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

        @Expose
        @SerializedName("daily_prize_amount")
        public String dailyPrizeAmount;

        @Expose
        @SerializedName("daily_prize_num")
        public String dailyPrizeNum;

        /**
         * The weekly and monthly totals are parsed as double, while the daily prize amount stays a
         * string.
         */
        @Expose
        @SerializedName("weekly_prize_total")
        public double weeklyPrizeTotal;

        @Expose
        @SerializedName("weekly_prize_num")
        public String weeklyPrizeNum;

        @Expose
        @SerializedName("monthly_prize_total")
        public double monthlyPrizeTotal;

        @Expose
        @SerializedName("monthly_prize_num")
        public String monthlyPrizeNum;

        @SerializedName("event")
        public Event event;

        @SerializedName("quizlet")
        public Quizlet quizlet;

        @SerializedName("survey")
        public Survey survey;

    }
}
