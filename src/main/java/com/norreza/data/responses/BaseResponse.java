package com.norreza.data.responses;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Common envelope of the server's replies: a status flag, and an error with its message when a
 * call fails (also parsed from error bodies).
 */
public class BaseResponse implements Serializable {
    /**
     * Expose matters only to a Gson instance that excludes fields without it. Such an instance
     * skips unannotated fields.
     */
    @Expose
    private boolean status;
    /**
     * Check this for null before reading getMsg.
     */
    @Expose
    private Error error;

    public boolean getStatus() {
        return status;
    }

    public Error getError() {
        return error;
    }

    public static class Error implements Serializable {
        @Expose
        private String msg;

        public String getMsg() {
            return msg;
        }
    }
}
