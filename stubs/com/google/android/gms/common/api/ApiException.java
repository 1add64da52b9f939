// Stand-in for Google Play services' ApiException: a failed call's status code and
// message, with getMessage() = "<statusCode>: <message>".
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(int statusCode, String statusMessage) {
        super(statusCode + ": " + (statusMessage == null ? "" : statusMessage));
    }
}
