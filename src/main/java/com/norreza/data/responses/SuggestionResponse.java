/*
 * Reply whose result is a plain list of strings, read through getResult().
 */
package com.norreza.data.responses;

import java.util.List;

public class SuggestionResponse extends BaseResponse {

    private List<String> result;

    public List<String> getResult() {
        return result;
    }
}
