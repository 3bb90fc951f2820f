/*
 * Reply whose result field holds a User entity parsed from the JSON result key.
 */
package com.norreza.data.responses;

import com.google.gson.annotations.Expose;
import com.norreza.data.entities.User;

public class ClaimResponse extends BaseResponse {

    @Expose
    public User result;

}
