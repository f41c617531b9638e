/*
 * Restarts Bluetooth scanning after the device boots, if the stored setting says Bluetooth is on,
 * by scheduling BleService with a start-scan action.
 */
package ru.dordedor.domofon.prodomofon.ble;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dev.zero.application.Config;
import dev.zero.application.PendingIntentCompat;

public class BleBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast action is ignored.
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            if (Config.isBleOn()) {
                Intent i = new Intent(context, BleService.class);
                i.setAction("dev.zero.io_package.Const.BleService.ACTION_START_SCAN");
                // The request code is the hash of the service class name, so every boot reuses the
                // same PendingIntent slot, and FLAG_UPDATE_CURRENT replaces its extras.
                PendingIntent pendingIntent = PendingIntentCompat.getForegroundService(context, BleService.class.getSimpleName().hashCode(), i, PendingIntent.FLAG_UPDATE_CURRENT);

                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // RTC_WAKEUP fires one second from now even if the device is asleep, and the alarm
                // starts the service instead of the receiver starting it directly.
                am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000L, pendingIntent);
            }
        }
    }
}
