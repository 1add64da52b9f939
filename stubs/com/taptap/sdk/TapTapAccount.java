// Stand-in for the TapTap login SDK's TapTapAccount.
package com.taptap.sdk;

public class TapTapAccount {
    private final String openId;

    public TapTapAccount(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }
}
