package com.norreza.data.responses;

import java.io.Serializable;

/**
 * The question an ad asks (quiz or survey): up to four options, the seconds allowed to answer
 * and the chances a reply earns.
 */
public class Component implements Serializable {
    private String question;
    /**
     * With fewer than four options, the later ones are left unset.
     */
    private String option1;
    private String option2;
    private String option3;
    private String option4;
    /**
     * timeout and chances arrive as strings and must be parsed before use.
     */
    private String timeout;
    private String chances;

    public String getQuestion() {
        return question;
    }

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

    public String getTimeout() {
        return timeout;
    }

    public String getChances() {
        return chances;
    }
}
