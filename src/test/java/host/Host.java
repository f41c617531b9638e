package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowNfcAdapter;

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
        try {   // the panels' video stream stand-in, in this JVM
            if (api != null) Config.setVideoStreamUrl(stubs.server.VideoStreamServer.start(0).url());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowNfcAdapter.setNfcHardwareExists(true);             // the phone has NFC, switched on
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);   // Bluetooth on
    }

    /** An NFC tag with this id (hex) is held to the phone: the reader-mode callback gets it. */
    public static void nfc(Activity top, String hexId) {
        byte[] id = new java.math.BigInteger("01" + hexId, 16).toByteArray();
        Tag tag = Tag.createMockTag(java.util.Arrays.copyOfRange(id, 1, id.length), new int[0], new Bundle[0], 0L);
        shadowOf(NfcAdapter.getDefaultAdapter(top)).dispatchTagDiscovered(tag);
    }

    /** An iBeacon of an entrance (major 0xDEAD, minor 0xBEEF) is heard by the running BLE scans. */
    public static void beacon(String mac, int rssi) {
        byte[] rec = new byte[30];
        System.arraycopy(new byte[]{2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 0x15}, 0, rec, 0, 9);
        System.arraycopy(new byte[]{(byte) 0xDE, (byte) 0xAD, (byte) 0xBE, (byte) 0xEF, (byte) 0xC5}, 0, rec, 25, 5);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ScanResult result = new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(rec), rssi,
                SystemClock.elapsedRealtimeNanos());
        for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(adapter.getBluetoothLeScanner()).getActiveScans()) {
            if (scan.scanCallback() != null && scan.scanFilters().stream().anyMatch(f -> f.matches(result))) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    /** A host action of the start runner (not a user's tap); false when there is no such action. */
    public static boolean action(Activity top, String name, String arg) {
        if (name.equals("nfc")) nfc(top, arg);                   // nfc <tag id in hex>
        return name.equals("nfc");
    }
}
