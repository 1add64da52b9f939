// Stand-in for Google Play services' ApiException under its shrunk name "b_2": a failed call's
// status code and message, with getMessage() = "<statusCode>: <message>".
package com.google.android.gms.common.api;

public class b_2 extends Exception {
    public b_2(int statusCode, String statusMessage) {
        super(statusCode + ": " + (statusMessage == null ? "" : statusMessage));
    }
}
