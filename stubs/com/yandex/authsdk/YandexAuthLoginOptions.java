/* Stand-in for the Yandex LoginSDK (not the real library): login options with their builder. */
package com.yandex.authsdk;

import com.yandex.authsdk.internal.strategy.LoginType;

public class YandexAuthLoginOptions {
    public final LoginType loginType;

    YandexAuthLoginOptions(LoginType loginType) {
        this.loginType = loginType;
    }

    public static class Builder {
        private LoginType loginType = LoginType.NATIVE;

        public Builder setLoginType(LoginType loginType) {
            this.loginType = loginType;
            return this;
        }

        public YandexAuthLoginOptions build() {
            return new YandexAuthLoginOptions(loginType);
        }
    }
}
