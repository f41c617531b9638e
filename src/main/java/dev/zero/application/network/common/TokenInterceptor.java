package dev.zero.application.network.common;

import androidx.annotation.NonNull;

import dev.zero.application.Config;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds "Authorization: Bearer <token>" to every request, the header the rest of the app sends
 * with the same token. The token is the one set with setAccessToken, else the saved one
 * (Config.getToken()), read per request so a new login applies at once. A request that already
 * carries an Authorization header, or a missing token, leaves the request as it is.
 */
public class TokenInterceptor implements Interceptor {

    /**
     * The SIP flag the client was built with (Utils.isSipEnabled / Config.isSipAllowed); kept
     * for whoever needs it, it does not change the header.
     */
    private final boolean sipEnabled;
    private volatile String accessToken;

    public TokenInterceptor(boolean sipEnabled) {
        this.sipEnabled = sipEnabled;
    }

    /**
     * Overrides the saved token for this client; null or "" goes back to the saved one.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isSipEnabled() {
        return sipEnabled;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        String token = accessToken != null && !accessToken.isEmpty() ? accessToken : Config.getToken();
        if (token == null || token.isEmpty() || request.header("Authorization") != null) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder().header("Authorization", "Bearer " + token).build());
    }
}
