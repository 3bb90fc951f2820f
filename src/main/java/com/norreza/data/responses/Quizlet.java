package com.norreza.data.responses;

import java.io.Serializable;

/**
 * Quiz result: the option that was correct.
 */
public class Quizlet implements Serializable {
    /**
     * Compared, ignoring case, with the option text the user picked.
     */
    private String answer;

    public String getAnswer() {
        return answer;
    }
}
