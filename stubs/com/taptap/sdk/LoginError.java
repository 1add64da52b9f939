// Stand-in for the TapTap login SDK's LoginError.
package com.taptap.sdk;

public class LoginError {
    private final String message;

    public LoginError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LoginError: " + message;
    }
}
