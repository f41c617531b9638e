/* Stand-in for the Yandex LoginSDK's login type (not the real library); see YandexAuthSdk.kt. */
package com.yandex.authsdk.internal.strategy

enum class LoginType { NATIVE, CHROME_TAB, WEBVIEW }
