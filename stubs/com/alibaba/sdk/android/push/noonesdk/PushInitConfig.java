// Stand-in for Alibaba Cloud Push's PushInitConfig (app key and app secret).
package com.alibaba.sdk.android.push.noonesdk;

import android.app.Application;

public class PushInitConfig {
    final String appKey;
    final String appSecret;

    private PushInitConfig(Builder builder) {
        this.appKey = builder.appKey;
        this.appSecret = builder.appSecret;
    }

    public static class Builder {
        private String appKey;
        private String appSecret;

        /**
         * The application is ignored in this stub; Alibaba Cloud Push's builder keeps it for
         * initialisation.
         */
        public Builder application(Application application) {
            return this;
        }

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder appSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public PushInitConfig build() {
            return new PushInitConfig(this);
        }
    }
}
