package ru.dordedor.domofon.prodomofon.ble.core.helpers;

/**
 * GATT UUIDs of the HM-10 serial module: its service and its RX/TX characteristic.
 */
public class SampleGattAttributes {
    public static final String HM_10_CONF = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static final String HM_RX_TX = "0000ffe1-0000-1000-8000-00805f9b34fb";
}
