package com.norreza.data.responses;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

import java.io.Serializable;
import java.util.List;

/**
 * Wins, transfer fees and withholding tax for the user.
 */
public class WinsResponse extends BaseResponse {
    @a_2
    public WinsJSON result;

    public class WinsJSON implements Serializable {

        /**
         * Kept private behind accessors, unlike withholdingTax, which is public.
         */
        @a_2
        @c(a = "user_total_wins")
        private List<DrawJSON> userTotalWins;

        @a_2
        @c(a = "transfer_fees")
        private List<FeeJSON> transferFees;

        /**
         * Tax is a string and must be parsed before it is applied to any amount.
         */
        @a_2
        @c(a="withholding_tax")
        public String withholdingTax;

        public List<DrawJSON> getUserTotalWins() {
            return userTotalWins;
        }

        /**
         * Stores the list reference directly, so later changes to the caller's list show through.
         */
        public void setUserTotalWins(List<DrawJSON> userTotalWins) {
            this.userTotalWins = userTotalWins;
        }

        public List<FeeJSON> getTransferFees() {
            return transferFees;
        }

        public void setTransferFees(List<FeeJSON> transferFees) {
            this.transferFees = transferFees;
        }
    }

    /**
     * One won draw, including its status, expiry and optional error code and message.
     */
    public class DrawJSON implements Serializable {

        @a_2
        @c(a = "id")
        public String id;

        @a_2
        @c(a = "user_id")
        public String userId;

        @a_2
        @c(a = "draw_type")
        public String drawType;

        /**
         * All values, amounts and dates included, are strings; parse them before comparing or
         * summing.
         */
        @a_2
        @c(a = "prize_amount")
        public String prizeAmount;

        @a_2
        @c(a = "status")
        public String status;

        @a_2
        @c(a = "created_at")
        public String createdAt;

        /**
         * Only meaningful when the status reports a failure; otherwise it may be null.
         */
        @a_2
        @c(a = "error_code")
        public String errorCode;

        @a_2
        @c(a = "error_msg")
        public String errorMsg;

        @a_2
        @c(a = "expiry")
        public String expiry;
    }

    /**
     * Fee for a single payment type, as strings; parse the fee before subtracting it from a prize.
     */
    public class FeeJSON implements Serializable {
        @a_2
        @c(a = "fee")
        public String fee;

        @a_2
        @c(a = "payment_type")
        public String paymentType;
    }
}
