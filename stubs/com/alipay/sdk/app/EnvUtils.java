// Stand-in for the Alipay SDK's EnvUtils (online or sandbox environment switch).
package com.alipay.sdk.app;

public class EnvUtils {
    private static EnvEnum env = EnvEnum.ONLINE;

    private EnvUtils() {
    }

    public enum EnvEnum {
        ONLINE, SANDBOX
    }

    public static void setEnv(EnvEnum newEnv) {
        env = newEnv == null ? EnvEnum.ONLINE : newEnv;
    }

    public static boolean isSandBox() {
        return env == EnvEnum.SANDBOX;
    }
}
