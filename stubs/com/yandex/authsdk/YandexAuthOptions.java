/* Stand-in for the Yandex LoginSDK (not the real library): the options the app builds. */
package com.yandex.authsdk;

import android.content.Context;

public class YandexAuthOptions {
    public YandexAuthOptions(Context context, boolean loggingEnabled, int accountType) {
    }
}
