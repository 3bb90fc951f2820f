package com.norreza.data.responses;

import com.norreza.data.entities.State;

import java.util.List;

/**
 * The bundled list of states and their districts.
 */
public class StateResponse {
    /**
     * Null when the parsed JSON has no states field.
     */
    private List<State> states;

    public List<State> getStates() {
        return states;
    }
}
