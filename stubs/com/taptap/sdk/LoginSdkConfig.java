// Stand-in for the TapTap login SDK's LoginSdkConfig (default options only).
package com.taptap.sdk;

public class LoginSdkConfig {
    public LoginSdkConfig() {
    }
}
