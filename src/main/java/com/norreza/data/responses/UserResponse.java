/*
 * Reply whose result object nests the User entity one level deeper, under a user key, so callers
 * must read result.user.
 */
package com.norreza.data.responses;

import com.google.gson.annotations.Expose;
import com.norreza.data.entities.User;

import java.io.Serializable;

public class UserResponse extends BaseResponse {
    @Expose
    public JSONCountry result;

    public class JSONCountry implements Serializable {
        @Expose
        public User user;

    }
}
