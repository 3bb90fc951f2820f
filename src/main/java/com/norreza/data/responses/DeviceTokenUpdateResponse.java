package com.norreza.data.responses;

/**
 * Response model for the device token update call; the result text from the server is kept as
 * given.
 */
public class DeviceTokenUpdateResponse extends BaseResponse {
    public String result;

    public DeviceTokenUpdateResponse() {
    }

}
