// Stand-in for the Sinch Verification SDK's com.sinch.verification.CodeInterceptionException.
package com.sinch.verification;

public class CodeInterceptionException extends Exception {

    public CodeInterceptionException(String message) {
        super(message);
    }
}
