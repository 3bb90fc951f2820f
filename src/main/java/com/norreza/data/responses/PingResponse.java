package com.norreza.data.responses;

/**
 * Response model for the ping call; the result text from the server is kept as given.
 */
public class PingResponse extends BaseResponse {
    public String result;

    public PingResponse() {
    }

}
