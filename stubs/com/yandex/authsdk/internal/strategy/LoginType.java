/* Stand-in for the Yandex LoginSDK (not the real library): how the login is shown. */
package com.yandex.authsdk.internal.strategy;

public enum LoginType {
    NATIVE, CHROME_TAB, WEBVIEW
}
