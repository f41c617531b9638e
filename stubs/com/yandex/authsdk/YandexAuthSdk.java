/* Stand-in for the Yandex LoginSDK (com.yandex.authsdk), not the real library: only the members this
 * app calls. The login intent names the action com.yandex.authsdk.LOGIN; whatever answers it returns
 * RESULT_OK with the token in the extra com.yandex.authsdk.EXTRA_TOKEN, which extractToken reads. */
package com.yandex.authsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class YandexAuthSdk {
    public static final String ACTION_LOGIN = "com.yandex.authsdk.LOGIN";
    public static final String EXTRA_TOKEN = "com.yandex.authsdk.EXTRA_TOKEN";
    private final Context context;

    public YandexAuthSdk(Context context, YandexAuthOptions options) {
        this.context = context;
    }

    public Intent createLoginIntent(YandexAuthLoginOptions options) {
        return new Intent(ACTION_LOGIN).setPackage(context.getPackageName());
    }

    public YandexAuthToken extractToken(int resultCode, Intent data) throws YandexAuthException {
        if (resultCode != Activity.RESULT_OK || data == null) return null;
        String token = data.getStringExtra(EXTRA_TOKEN);
        if (token == null) throw new YandexAuthException("no token");
        return new YandexAuthToken(token);
    }
}
