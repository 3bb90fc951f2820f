// Stand-in for the Sinch Verification SDK's com.sinch.verification.InitiationResult.
package com.sinch.verification;

public class InitiationResult {

    private final String id;

    InitiationResult(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
