/*
 * Reply whose result is a list of Leaderboard entries; unlike most of its siblings it also has a
 * setter, so callers can replace the list after parsing.
 */
package com.norreza.data.responses;

import com.google.gson.annotations.Expose;
import com.norreza.data.entities.Leaderboard;

import java.util.List;

public class LeaderboardResponse extends BaseResponse {

    @Expose
    private List<Leaderboard> result;

    public List<Leaderboard> getResult() {
        return result;
    }

    public void setResult(List<Leaderboard> result) {
        this.result = result;
    }
}
