package com.norreza.data.responses;

import com.google.gson.a.a_2;
import com.google.gson.a.c;
import com.norreza.data.entities.Event;

import java.io.Serializable;

/**
 * Chance counts, ranks and prize figures for each draw period, plus optional event, quizlet and
 * survey items.
 */
public class ChanceSummaryResponse extends BaseResponse {
    @a_2
    public JSONChanceSummary result;

    public class JSONChanceSummary implements Serializable {

        @a_2
        @c(a = "chances_left")
        public int chancesLeft;

        @a_2
        @c(a = "download_url")
        public String downloadUrl;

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

        @a_2
        @c(a="daily_prize_amount")
        public String dailyPrizeAmount;

        @a_2
        @c(a="daily_prize_num")
        public String dailyPrizeNum;

        @a_2
        @c(a="weekly_prize_total")
        public double weeklyPrizeTotal;

        @a_2
        @c(a="weekly_prize_num")
        public String weeklyPrizeNum;

        @a_2
        @c(a="monthly_prize_total")
        public double monthlyPrizeTotal;

        @a_2
        @c(a="monthly_prize_num")
        public String monthlyPrizeNum;

        /**
         * Each of these three may be null when the payload carries no such item.
         */
        @c(a = "event")
        public Event event;

        @c(a = "quizlet")
        public Quizlet quizlet;

        @c(a = "survey")
        public Survey survey;

    }
}
