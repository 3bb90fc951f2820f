package com.norreza.data.requests;

/**
 * The four path values of a winner details page, in order: draw type, prize amount, page size
 * and page.
 */
public class WinnerDetailsRequest {
    /**
     * All four are strings, so the caller formats numbers such as the page and page size.
     */
    private String firstQueryValue;
    private String secondQueryValue;
    private String thirdQueryValue;
    private String fourthQueryValue;

    /**
     * Arguments follow the path order. Swapping page size and page asks for a different slice.
     */
    public WinnerDetailsRequest(String firstQueryValue, String secondQueryValue, String thirdQueryValue, String fourthQueryValue) {
        this.firstQueryValue = firstQueryValue;
        this.secondQueryValue = secondQueryValue;
        this.thirdQueryValue = thirdQueryValue;
        this.fourthQueryValue = fourthQueryValue;
    }

    public String getFirstQueryValue() {
        return firstQueryValue;
    }

    public String getSecondQueryValue() {
        return secondQueryValue;
    }

    public String getThirdQueryValue() {
        return thirdQueryValue;
    }

    public String getFourthQueryValue() {
        return fourthQueryValue;
    }
}
