// Stand-in for the TapTap login SDK's LoginError.
package com.taptap.sdk;

public class LoginError {
}
