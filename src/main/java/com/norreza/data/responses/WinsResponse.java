/*
 * Models the wins reply. The result object lists prize records as DrawJSON rows, transfer fees per
 * payment type as FeeJSON rows, and one withholding tax figure. Every value, amounts and dates
 * included, arrives as a string, so callers must parse values before doing arithmetic.
 */
package com.norreza.data.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class WinsResponse extends BaseResponse {
    @Expose
    public WinsJSON result;

    public class WinsJSON implements Serializable {

        /**
         * The two lists are private and reached through getters and setters, while withholdingTax
         * is a public field read directly.
         */
        @Expose
        @SerializedName("user_total_wins")
        private List<DrawJSON> userTotalWins;

        @Expose
        @SerializedName("transfer_fees")
        private List<FeeJSON> transferFees;

        @Expose
        @SerializedName("withholding_tax")
        public String withholdingTax;

        public List<DrawJSON> getUserTotalWins() {
            return userTotalWins;
        }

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
     * Each row describes one prize record, with its owner, draw type, amount, status, creation
     * time and expiry.
     */
    public class DrawJSON implements Serializable {

        @Expose
        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("user_id")
        public String userId;

        @Expose
        @SerializedName("draw_type")
        public String drawType;

        @Expose
        @SerializedName("prize_amount")
        public String prizeAmount;

        @Expose
        @SerializedName("status")
        public String status;

        @Expose
        @SerializedName("created_at")
        public String createdAt;

        /**
         * Each row carries its own error_code and error_msg, read alongside status; both are null
         * when the server omits them.
         */
        @Expose
        @SerializedName("error_code")
        public String errorCode;

        @Expose
        @SerializedName("error_msg")
        public String errorMsg;

        @Expose
        @SerializedName("expiry")
        public String expiry;
    }

    /**
     * One row per payment type, pairing the payment type name with its fee as a string.
     */
    public class FeeJSON implements Serializable {
        @Expose
        @SerializedName("fee")
        public String fee;

        @Expose
        @SerializedName("payment_type")
        public String paymentType;
    }
}
