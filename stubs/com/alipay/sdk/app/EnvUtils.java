// Stand-in for the Alipay SDK's EnvUtils (online or sandbox environment switch); the stand-in's
// PayTask has no server, so the switch changes nothing.
package com.alipay.sdk.app;

public class EnvUtils {
    private EnvUtils() {
    }

    public enum EnvEnum {
        SANDBOX
    }

    /**
     * Empty here; Alipay switches to the sandbox.
     */
    public static void setEnv(EnvEnum newEnv) {
    }
}
