/*
 * Reacts to a broadcast by reading the "startedManual" flag from the private "BLUETOOTH"
 * preferences and, when it is set, launching BluetoothBleService as a foreground service.
 */
package ru.dordedor.domofon.prodomofon.ble.core.receivers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import ru.dordedor.domofon.prodomofon.ble.core.helpers.UtilHelper;
import ru.dordedor.domofon.prodomofon.ble.core.services.BluetoothBleService;

// starts BluetoothBleService in the foreground if it was started manually
@Deprecated
public class TimeBroadcastReceiver extends BroadcastReceiver {
    @Override
    @TargetApi(26)
    public void onReceive(Context context, Intent intent) {
        UtilHelper.log("TimeBroadcastReceiver::onReceive()");

        SharedPreferences pref = context.getSharedPreferences("BLUETOOTH", Activity.MODE_PRIVATE);
        // A missing key reads as false, so nothing starts until that flag has been written.
        boolean started = pref.getBoolean("startedManual", false);
        if (started) {
            Intent service = new Intent(context, BluetoothBleService.class);
            // startForegroundService obliges the started service to call startForeground soon,
            // which AbstractBluetoothService.onStartCommand does.
            ContextCompat.startForegroundService(context, service);
        }
    }
}
