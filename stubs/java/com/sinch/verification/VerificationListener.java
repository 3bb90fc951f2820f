// Stand-in for the Sinch Verification SDK's com.sinch.verification.VerificationListener.
package com.sinch.verification;

public interface VerificationListener {

    void onInitiated(InitiationResult result);

    void onInitiationFailed(Exception e);

    void onVerified();

    void onVerificationFailed(Exception e);

    void onVerificationFallback();
}
