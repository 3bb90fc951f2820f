/*
 * Money and bank-detail helpers: fee and tax deductions on amounts held as decimal strings, a
 * large-prize threshold, and format checks for PAN, IFSC and account number input.
 */
package com.norreza.utils;

import com.norreza.NorrezaApplication;

public class PaymentUtility {

    /**
     * Both fee helpers take their percentage rate from NorrezaApplication: the online transfer
     * fee and the bank transfer fee.
     */
    public static String getAmountAfterFee(String amount) {
        double rate = NorrezaApplication.getTransferFee();

        return subtractPercent(amount, rate);
    }

    public static String getNetTransferAmount(String amount) {
        double rate = NorrezaApplication.getBankTransferFee();

        return subtractPercent(amount, rate);
    }

    /**
     * Parses the amount, removes rate percent of it and returns Double.toString of the rest. For
     * example, "1000" at rate 2.5 gives 1000 - 25 = "975.0". A null or non-numeric amount throws.
     */
    private static String subtractPercent(String amt, double rate) {
        Double amount = Double.valueOf(amt);
        Double percentVal = percentOf(amount, rate);
        Double value2 = amount - percentVal;

        return value2.toString();
    }

    public static boolean isLargePrize(String amount) {
        double amt = Double.parseDouble(amount);

        // The threshold is inclusive, so exactly 10000 counts as large.
        return amt >= 10_000;
    }

    public static String getNetAmountAfterTax(String amount, String percentRate) {
        double rate = Double.parseDouble(percentRate);

        return subtractPercent(amount, rate);
    }

    public static double percentOf(Double value, Double percentageOf) {
        return (value * percentageOf) / 100;
    }

    public static boolean isInvalidPan(String text) {
        boolean isInvalid = false;

        if (StringUtility.containsNonAlphaNumeric(text)
                || StringUtility.containsSpecialCharacter(text)) {
            isInvalid = true;
        }

        return isInvalid;
    }

    public static boolean isValidIfsc(String code) {

        boolean isValid = false;
        // Accepts 11 characters where containsNonAlpha flags nothing in the first four, the fifth
        // is the digit zero, and containsNonAlphaNumeric flags nothing in the last six. The length
        // test runs first, so substring never goes out of range, but a null code throws.
        if (code.length() == 11
                && !StringUtility.containsNonAlpha(code.substring(0, 4))
                && !StringUtility.containsNonAlphaNumeric(code.substring(5))
                && '0' == code.charAt(4)) {
            isValid = true;
        }

        return isValid;
    }

    public static boolean isValidAccountNumber(String accountNo) {

        int length = accountNo.length();
        boolean isValid = false;

        // Length must be 9 through 18 inclusive, with nothing flagged by containsNonNumeric.
        if (length >= 9 && length <=18
                && !StringUtility.containsNonNumeric(accountNo)) {
            isValid = true;
        }

        return isValid;
    }

    public static boolean accountsMatch(String text1, String text2) {
        return text1.equalsIgnoreCase(text2);
    }
}
