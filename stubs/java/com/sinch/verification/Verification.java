// Stand-in for the Sinch Verification SDK's com.sinch.verification.Verification.
package com.sinch.verification;

public interface Verification {

    void initiate();
}
