package com.norreza.data.responses;

import java.io.Serializable;

/**
 * Survey result: the share of votes (percent) each option received.
 */
public class Survey implements Serializable {
    /**
     * Percentages held as text, one for each option in the question's option order.
     */
    private String option1;
    private String option2;
    private String option3;
    private String option4;

    public String getOption1() {
        return option1;
    }

    public String getOption2() {
        return option2;
    }

    public String getOption3() {
        return option3;
    }

    public String getOption4() {
        return option4;
    }
}
