/*
 * Carries one token string, set in the constructor and exposed only through a getter.
 */
package com.norreza.analytics;

public class BusEvent {

    private String token;

    public BusEvent(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

}
