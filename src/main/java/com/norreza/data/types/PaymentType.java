/*
 * Associates payment methods with string codes and parses codes back through fromValue.
 */
package com.norreza.data.types;

public enum PaymentType {
    NONE("0"),
    TYPE_CHEQUE("1"),
    TYPE_PAYTM("3"),
    TYPE_POCKETS("4"),
    TYPE_BANK_TRANSFER("5");

    private String value;

    PaymentType(String value) {
        this.value = value;
    }

    /**
     * No constant uses "2", so that code, like "0", null or any unknown string, returns NONE.
     * Matching ignores case.
     */
    public static PaymentType fromValue(String value) {
        if (TYPE_CHEQUE.getValue().equalsIgnoreCase(value)) {
            return TYPE_CHEQUE;
        } else if (TYPE_PAYTM.getValue().equalsIgnoreCase(value)) {
            return TYPE_PAYTM;
        } else if (TYPE_POCKETS.getValue().equalsIgnoreCase(value)) {
            return TYPE_POCKETS;
        } else if (TYPE_BANK_TRANSFER.getValue().equalsIgnoreCase(value)) {
            return TYPE_BANK_TRANSFER;
        }

        return NONE;
    }

    public String getValue() {
        return value;
    }
}
