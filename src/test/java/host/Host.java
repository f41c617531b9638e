package host;

import android.app.Activity;
import android.app.Application;

import dev.zero.application.Config;

/**
 * What the phone and the outside world do for the app in the start and the tests (the host's part,
 * not app code): points the app's settings at the stand-ins on this machine and delivers what
 * devices and services would deliver.
 */
public final class Host {
    private Host() {}

    /** Points the app at the stand-ins named by system properties (set by ./start and the tests). */
    public static void prepare(Application app) {
        String api = System.getProperty("api.base.url");
        if (api != null) Config.setApiBaseUrl(api);
        // a phone always has an ANDROID_ID (Robolectric leaves it unset); the QR login hashes it
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f");
    }

    /** A host action of the start runner (not a user's tap); false when there is no such action. */
    public static boolean action(Activity top, String name, String arg) {
        return false;
    }
}
