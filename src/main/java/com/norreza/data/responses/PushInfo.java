/*
 * Serializable holder for a single push type code, set and read as a plain int that defaults to 0.
 */
package com.norreza.data.responses;

import java.io.Serializable;

public class PushInfo implements Serializable {
    private int pushType;

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public int getPushType() {
        return pushType;
    }
}
