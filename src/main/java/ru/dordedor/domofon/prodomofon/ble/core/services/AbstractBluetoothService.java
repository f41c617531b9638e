/*
 * Base for a foreground Bluetooth service. onCreate fetches the default adapter, and the first
 * onStartCommand creates the notification channel, marks the service active, records "launched" in
 * the "BLUETOOTH" preferences, goes foreground and then calls the subclass hook onServiceStarted.
 * Later start commands skip that setup because mActive is already true. Subclasses report progress
 * through handleMessage, which forwards an object and a code to mHandler, and they get lazily
 * created access to the preferences and the vibrator.
 */
package ru.dordedor.domofon.prodomofon.ble.core.services;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.util.ArrayList;

import ru.dordedor.domofon.prodomofon.ble.core.Device;
import ru.dordedor.domofon.prodomofon.ble.core.helpers.NotificationBuilder;
import ru.dordedor.domofon.prodomofon.ble.core.helpers.UtilHelper;
import ru.dordedor.domofon.prodomofon.ble.core.interfaces.IEncoder;

public abstract class AbstractBluetoothService extends Service {

    protected Intent mNotificationIntent = null;
    /**
     * Used both as the channel name and as the notification title, so it must be set before the
     * first onStartCommand.
     */
    protected String mNotificationTitle = "Undefined";

    protected Handler mHandler;

    protected boolean mActive;

    protected BluetoothAdapter mBluetoothAdapter;
    protected ArrayList<Device> mAllowedDevices = new ArrayList<>();
    protected SharedPreferences mSharedPref;
    protected Vibrator mVibrator;

    @Override
    public void onCreate() {
        super.onCreate();
        UtilHelper.log("AbstractBluetoothService.onCreate()");
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UtilHelper.log("AbstractBluetoothService.onDestroy()");
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        UtilHelper.log("AbstractBluetoothService.onStartCommand()");

        if (!mActive) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationBuilder.createNotificationChanel(this, "pro_domofon_channel", mNotificationTitle);
            }
            mActive = true;

            getPref().edit().putBoolean("launched", true).apply();

            startForeground(
                    1,
                    NotificationBuilder.getNotify(this, mNotificationIntent, mNotificationTitle, "Сервис запущен")
            );

            onServiceStarted();
        }


        // START_STICKY asks the system to recreate the service after it is killed; the new
        // instance starts with mActive false, so the setup runs again.
        return Service.START_STICKY;
    }

    public abstract void onServiceStarted();

    public SharedPreferences getPref() {
        if (mSharedPref == null) {
            mSharedPref = getSharedPreferences("BLUETOOTH", Activity.MODE_PRIVATE);
        }
        return mSharedPref;
    }

    public Vibrator getVibrator() {
        if (mVibrator == null) {
            mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }
        return mVibrator;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void vibrate(VibrationEffect vibrationEffect) {
        getVibrator().vibrate(vibrationEffect);
    }

    public void vibrate(long milliseconds) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Amplitude 10 lies near the bottom of the allowed 1 to 255 range, giving a weak
            // one-shot buzz.
            vibrate(VibrationEffect.createOneShot(milliseconds, 10));
        } else {
            getVibrator().vibrate(milliseconds);
        }
    }

    public void handleMessage(Object text, int code) {
        // Without a handler the message is dropped silently.
        if (mHandler == null) {
            return;
        }
        Message msg = mHandler.obtainMessage(code, text);
        msg.sendToTarget();

    }

    public abstract IEncoder getEncoder() throws Exception;
}
