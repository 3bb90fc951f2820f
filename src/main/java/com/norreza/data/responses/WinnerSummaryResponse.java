/*
 * Models a reply listing winner summaries: each WinnerSummary entry carries a draw type, a date
 * and a list of Summary rows, and each row gives a count and a prize amount, with every value kept
 * as a string.
 */
package com.norreza.data.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class WinnerSummaryResponse extends BaseResponse {

    private List<WinnerSummary> result;

    public List<WinnerSummary> getResult() {
        return result;
    }

    public class WinnerSummary implements Serializable {
        private List<Summary> summary;

        @SerializedName("draw_type")
        private String drawType;
        private String date;

        public List<Summary> getSummary() {
            return summary;
        }

        /**
         * The getter is spelled getDrawtype, with a lower-case t, while the field is drawType and
         * the JSON key is draw_type.
         */
        public String getDrawtype() {
            return drawType;
        }

        public String getDate() {
            return date;
        }
    }

    /**
     * Summary is an inner class of the response, not of WinnerSummary, so outside code refers to
     * it as WinnerSummaryResponse.Summary.
     */
    public class Summary implements Serializable {
        private String count;

        @SerializedName("prize_amount")
        private String prizeAmount;

        public String getPrizeAmount() {
            return prizeAmount;
        }

        public String getCount() {
            return count;
        }
    }
}
