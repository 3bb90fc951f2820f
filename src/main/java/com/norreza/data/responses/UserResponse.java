package com.norreza.data.responses;

import com.google.gson.a.a_2;
import com.norreza.data.entities.User;

import java.io.Serializable;

/**
 * The user sits one level inside result, so read result.user.
 */
public class UserResponse extends BaseResponse {
    @a_2
    public JSONCountry result;

    public class JSONCountry implements Serializable {
        @a_2
        public User user;

    }
}
