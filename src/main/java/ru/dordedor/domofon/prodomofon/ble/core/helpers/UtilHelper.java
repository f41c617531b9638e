/*
 * Writes debug messages to the Android log under the single tag "LOG_BLE-SERVICE".
 */
package ru.dordedor.domofon.prodomofon.ble.core.helpers;

import android.util.Log;

public class UtilHelper {
    final private static char[] hexArray = "0123456789ABCDEF".toCharArray();

    public static void log(String text) {
        Log.d("LOG_BLE-SERVICE", text);
    }
}
