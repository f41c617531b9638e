/* Stand-in for the Yandex LoginSDK (not the real library): the OAuth token. */
package com.yandex.authsdk;

public class YandexAuthToken {
    private final String value;

    public YandexAuthToken(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
