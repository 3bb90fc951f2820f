/*
 * Models a paged list of wins: result holds the UserWinSummary entries, the total page count and
 * the total amount won, each read through a getter on WinListDetails.
 */
package com.norreza.data.responses;

import com.google.gson.annotations.SerializedName;
import com.norreza.data.entities.UserWinSummary;

import java.io.Serializable;
import java.util.List;

public class UserWinResponse extends BaseResponse {
    private WinListDetails result;

    public WinListDetails getResult() {
        return result;
    }

    public class WinListDetails implements Serializable {
        @SerializedName("total_pages")
        private String totalPages;

        private List<UserWinSummary> wins;
        private String next;

        @SerializedName("total_win_amount")
        private String totalAmountWon;

        public List<UserWinSummary> getWins() {
            return wins;
        }

        /**
         * Despite its name, getTotal returns the total_pages value, not an amount;
         * getTotalAmountWon returns the total_win_amount value.
         */
        public String getTotal() {
            return totalPages;
        }

        public String getTotalAmountWon() {
            return totalAmountWon;
        }
    }
}
