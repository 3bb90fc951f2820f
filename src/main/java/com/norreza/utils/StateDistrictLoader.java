/*
 * Reads the state and district list from the district.json asset. Each public call opens the
 * asset, decodes it as UTF-8 and parses it with Gson into a StateResponse, so nothing is cached
 * between calls.
 */
package com.norreza.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.norreza.data.entities.State;
import com.norreza.data.responses.StateResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class StateDistrictLoader {

    /**
     * Returns state names in the order they appear in the file.
     */
    public static List<String> getStateNames(Context context) {
        StateResponse response = loadStateResponse(context);
        List<State> stateList = response.getStates();
        List<String> stateNames = new ArrayList<>();
        for (State state : stateList) {
            stateNames.add(state.getState());
        }
        return stateNames;
    }

    /**
     * Returns the districts of the first state whose name matches ignoring case, or an empty list
     * when none matches.
     */
    public static List<String> getDistrictsForState(Context context, String stateName) {
        StateResponse response = loadStateResponse(context);
        List<State> stateList = response.getStates();
        List<String> districts = new ArrayList<>();
        for (State state : stateList) {
            if (state.getState().equalsIgnoreCase(stateName)) {
                districts = state.getDistricts();
                break;
            }
        }
        return districts;
    }

    private static StateResponse loadStateResponse(Context context) {
        try {
            StateResponse response;
            InputStream inputStream = context.getAssets().open("district.json");
            // The buffer is sized from available() and filled by a single read call.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();

            String json = new String(buffer, "UTF-8");
            Gson gson = new Gson();
            response = gson.fromJson(json, StateResponse.class);
            return response;
        } catch (IOException ex) {
            ex.printStackTrace();
            // Returns null when the asset cannot be opened or read.
            return null;
        }
    }
}
