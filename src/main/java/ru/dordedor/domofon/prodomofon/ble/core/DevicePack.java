package ru.dordedor.domofon.prodomofon.ble.core;

/**
 * Byte helpers of the BLE packets; only what the app calls.
 */
public class DevicePack {
    final private static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Two upper-case hex digits per byte: {0x0A, 0xFF} gives "0AFF".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
