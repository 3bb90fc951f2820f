package com.norreza.data.responses;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

import java.io.Serializable;

/**
 * History ranks, with the display count of ranks for the daily and weekly periods only.
 */
public class HistoryResponse extends BaseResponse {
    @a_2
    public HistoryJSON result;

    public class HistoryJSON implements Serializable {

        @a_2
        @c(a = "daily_chances")
        public String dailyChances;

        @a_2
        @c(a = "weekly_chances")
        public String weeklyChances;

        @a_2
        @c(a = "monthly_chances")
        public String monthlyChances;

        @a_2
        @c(a="daily_rank")
        public String dailyRank;

        @a_2
        @c(a="weekly_rank")
        public String weeklyRank;

        @a_2
        @c(a="monthly_rank")
        public String monthlyRank;

        /**
         * This field's name differs from the key written above it; match on the key when adding
         * fields.
         */
        @a_2
        @c(a="daily_rank_display_count")
        public String totalDailyRanks;

        @a_2
        @c(a="weekly_rank_display_count")
        public String totalWeeklyRanks;

    }
}
