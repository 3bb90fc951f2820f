package com.norreza.data.responses;

import com.google.gson.a.a_2;
import com.norreza.data.entities.User;

/**
 * The result is the updated user directly, with no wrapper object.
 */
public class ClaimResponse extends BaseResponse {

    @a_2
    public User result;

}
