/*
 * Scans for BLE advertisements and tries to open a door when an allowed device is seen. onCreate
 * prepares a match-all filter and low-latency settings. onServiceStarted starts the scan or, when
 * no scanner is available yet, falls back to timed reScan calls. Each result is matched by
 * advertised name against mAllowedDevices. Outcomes go out as handleMessage codes: 0 for status
 * text, 2 with the Device on each sighting and from its not-visible runnable, and 3 with the
 * Device after a successful opening.
 */
package ru.dordedor.domofon.prodomofon.ble.core.services;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import ru.dordedor.domofon.prodomofon.ble.core.Device;
import ru.dordedor.domofon.prodomofon.ble.core.OpenDoor;
import ru.dordedor.domofon.prodomofon.ble.core.connections.AbstractDeviceConnection;
import ru.dordedor.domofon.prodomofon.ble.core.connections.BleDeviceConnection;
import ru.dordedor.domofon.prodomofon.ble.core.helpers.UtilHelper;

@Deprecated
public abstract class BluetoothBleService extends AbstractBluetoothService {
    protected BluetoothLeScanner mBluetoothLeScanner;

    protected boolean mScanerStarted = false;

    protected ScanSettings mScanSettings;
    protected ScanFilter mScanFilter;

    /**
     * Attempts left for automatic openings. It is set to 3 on a sighting and decremented by every
     * openDoor call that proceeds, manual ones included, so it can drop below zero.
     */
    protected int tryNum;

    protected Timer mScanTimer;


    protected ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {

            // Despite its name this variable holds the advertised device name, which may be null;
            // the first seven characters are used only in the log line.
            String deviceHardwareAddress = result.getDevice().getName();
            String mac = result.getDevice().getAddress();
            final String debug;
            if (deviceHardwareAddress != null && deviceHardwareAddress.length() > 7) {
                debug = deviceHardwareAddress.substring(0, 7);
            } else {
                debug = "null";
            }
            UtilHelper.log(String.format("BluetoothBleService: Got %s => %s [%s]", mac, deviceHardwareAddress, debug));

            for (final Device device : mAllowedDevices) {
                if (device.getId().equals(deviceHardwareAddress)) {
                    device.setMac(mac);


                    // An opening is started only when isAvailable() returns false; setAvailable
                    // below is called on every matching result either way.
                    if (!device.isAvailable()) {
                        handleMessage("Подключаемся к " + device.getName() + "...", 0);

                        try {
                            // Resetting to 3 allows three automatic attempts. The first call takes
                            // tryNum to 2, each failure retries with delay 0 and takes it to 1 and
                            // then 0, and a fourth call finds 0 and does nothing.
                            tryNum = 3;
                            openDoor(device, false, 1000);
                            vibrate(300);
                        } catch (Exception e) {
                            e.printStackTrace();
                            UtilHelper.log(e.toString());
                        }
                    }
                    // This runnable is passed to setAvailable together with 12000 on every
                    // sighting; it posts code 2 with the device, vibrates and posts a not-visible
                    // message.
                    device.setAvailable(new Runnable() {
                        @Override
                        public void run() {
                            handleMessage(device, 2);
                            vibrate(300);
                            handleMessage(device.getName() + ": вне зоны видимости", 0);
                        }
                    }, 12000);
                    handleMessage(device, 2);

                }
            }
        }
    };

    public void openDoor(final Device device, boolean manual, int delay) throws Exception {

        if (manual || tryNum > 0) {
            tryNum--;

            UtilHelper.log("BluetoothBleService: Let's open door");
            OpenDoor openDoor = new OpenDoor();
            openDoor.setHandler(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    UtilHelper.log("BluetoothBleService: Got message from door!");
                    switch (msg.what) {
                        case 0:
                            // For what 0 the door reports a Boolean in obj: true on success, false
                            // on failure.
                            boolean opened = (boolean) msg.obj;
                            if (opened) {
                                vibrate(1000);
                                BluetoothBleService.this.handleMessage(device.getName() + ": Дверь открыта, входите", 0);
                                BluetoothBleService.this.handleMessage(device, 3);
                                Timer tm = new Timer();
                                tm.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        BluetoothBleService.this.handleMessage(device.getName() + ": Дверь закрыта", 0);
                                    }
                                }, 3000);
                            } else {
                                BluetoothBleService.this.handleMessage(device.getName() + ": Не удалось открыть дверь", 0);
                                // Only automatic attempts retry, immediately and while tryNum
                                // lasts; a failed manual opening just reports the failure.
                                if (!manual) {
                                    try {
                                        openDoor(device, false, 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        UtilHelper.log(e.toString());
                                    }
                                }
                            }
                            break;
                        case 1:
                            String error = "Неизвестная ошибка";
                            try {
                                // A null obj, or one that is not an Exception, throws here and
                                // leaves the default text; a null message shows as "null".
                                error = ((Exception) msg.obj).getMessage();
                            } catch (Exception e) {

                            }
                            UtilHelper.log("BluetoothBleService: Got error: " + error);
                            BluetoothBleService.this.handleMessage("Ошибка: " + error, 0);
                    }
                }
            });
            // An exception from getEncoder propagates out of openDoor before any connection is
            // made, after tryNum has already been decremented.
            getEncoder();
            AbstractDeviceConnection connection = new BleDeviceConnection(
                    delay,
                    null,
                    device,
                    manual,
                    this);
            openDoor.execute(connection);
        }

    }


    @Override
    public void onCreate() {
        super.onCreate();


        ArrayList<IntentFilter> intentFilters = new ArrayList<IntentFilter>();
        intentFilters.add(new IntentFilter(Intent.ACTION_TIME_TICK));

        mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        // A filter with no criteria matches every advertisement, so matching against allowed
        // devices happens in the callback.
        mScanFilter = new ScanFilter.Builder().build();

        ScanSettings.Builder mScanSettingsBuilder = new ScanSettings.Builder();

        // Report delay 0 delivers each result at once instead of batching them.
        mScanSettingsBuilder.setReportDelay(0);
        mScanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);


        mScanSettings = mScanSettingsBuilder.build();

    }

    @Override
    public void onServiceStarted() {
        UtilHelper.log("BluetoothBleService.onServiceStarted()");
        // getBluetoothLeScanner returns null while Bluetooth is off. The timer then calls reScan
        // after 1 s and every 10 s after that, including after a scan has started.
        if (mBluetoothLeScanner != null) {
            mBluetoothLeScanner.startScan(
                    Arrays.asList(mScanFilter),
                    mScanSettings,
                    mScanCallback
            );
            mScanerStarted = true;
        } else {
            mScanTimer = new Timer();
            mScanTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    reScan();
                }
            }, 1000, 10000);
        }
    }

    public void reScan() {
        UtilHelper.log("BluetoothBleService.reScan()");

        if (mBluetoothLeScanner == null) {
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        }

        try {
            // Stopping first keeps the same callback from being registered twice, which would make
            // startScan fail. Errors here, such as a scanner that is still null, are only printed.
            mBluetoothLeScanner.stopScan(mScanCallback);
            mScanerStarted = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Only a NullPointerException is caught, which covers a scanner that is still null
            // because Bluetooth is off.
            mBluetoothLeScanner.startScan(
                    Arrays.asList(mScanFilter),
                    mScanSettings,
                    mScanCallback
            );
            mScanerStarted = true;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

}
