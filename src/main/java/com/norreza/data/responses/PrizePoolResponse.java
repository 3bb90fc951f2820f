/*
 * Models the prize pool reply. For each of the daily, weekly and monthly periods, the result
 * object lists three numbered prize tiers plus a leaderboard prize, each as a pair of strings for
 * the number of prizes and the amount. None of the inner fields carries @Expose, so they are
 * filled only when the Gson instance does not exclude unexposed fields; otherwise the result
 * object arrives with every field null.
 */
package com.norreza.data.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PrizePoolResponse  extends BaseResponse {

    @Expose
    public PrizePool result;

    public class PrizePool implements Serializable {

        /**
         * Each tier is split into a *_num key and an *_amount key, and both stay strings, so a
         * product such as num times amount needs parsing first, and a missing key yields null
         * rather than zero.
         */
        @SerializedName("daily_prize_1_num")
        public String dailyPrize1Num;

        @SerializedName("daily_prize_1_amount")
        public String dailyPrize1Amount;

        @SerializedName("daily_prize_2_num")
        public String dailyPrize2Num;

        @SerializedName("daily_prize_2_amount")
        public String dailyPrize2Amount;

        @SerializedName("daily_prize_3_num")
        public String dailyPrize3Num;

        @SerializedName("daily_prize_3_amount")
        public String dailyPrize3Amount;

        /**
         * The leaderboard prize for the day is kept apart from the three numbered tiers above.
         */
        @SerializedName("daily_leaderboard_prize_num")
        public String dailyLeaderboardPrizeNum;

        @SerializedName("daily_leaderboard_prize_amount")
        public String dailyLeaderboardPrizeAmount;

        /**
         * The weekly fields repeat the daily layout key for key, with the weekly prefix.
         */
        @SerializedName("weekly_prize_1_num")
        public String weeklyPrize1Num;

        @SerializedName("weekly_prize_1_amount")
        public String weeklyPrize1Amount;

        @SerializedName("weekly_prize_2_num")
        public String weeklyPrize2Num;

        @SerializedName("weekly_prize_2_amount")
        public String weeklyPrize2Amount;

        @SerializedName("weekly_prize_3_num")
        public String weeklyPrize3Num;

        @SerializedName("weekly_prize_3_amount")
        public String weeklyPrize3Amount;

        @SerializedName("weekly_leaderboard_prize_num")
        public String weeklyLeaderboardPrizeNum;

        @SerializedName("weekly_leaderboard_prize_amount")
        public String weeklyLeaderboardPrizeAmount;

        /**
         * The monthly fields follow the same order: tiers 1 to 3, then the leaderboard prize.
         */
        @SerializedName("monthly_prize_1_num")
        public String monthlyPrize1Num;

        @SerializedName("monthly_prize_1_amount")
        public String monthlyPrize1Amount;

        @SerializedName("monthly_prize_2_num")
        public String monthlyPrize2Num;

        @SerializedName("monthly_prize_2_amount")
        public String monthlyPrize2Amount;

        @SerializedName("monthly_prize_3_num")
        public String monthlyPrize3Num;

        @SerializedName("monthly_prize_3_amount")
        public String monthlyPrize3Amount;

        @SerializedName("monthly_leaderboard_prize_num")
        public String monthlyLeaderboardPrizeNum;

        @SerializedName("monthly_leaderboard_prize_amount")
        public String monthlyLeaderboardPrizeAmount;

    }
}
