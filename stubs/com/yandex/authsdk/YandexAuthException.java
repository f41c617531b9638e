/* Stand-in for the Yandex LoginSDK (not the real library): a failed login. */
package com.yandex.authsdk;

public class YandexAuthException extends Exception {
    public YandexAuthException(String message) {
        super(message);
    }
}
