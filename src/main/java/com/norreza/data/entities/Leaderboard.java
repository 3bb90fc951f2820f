package com.norreza.data.entities;

import java.io.Serializable;

/**
 * One row of a draw leaderboard.
 */
public class Leaderboard implements Serializable {
    private String name;
    private String phone;
    /**
     * rank and chances stay strings as received. They must be parsed before comparing them
     * numerically.
     */
    private String rank;
    private String chances;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getRank() {
        return rank;
    }

    public String getChances() {
        return chances;
    }
}
