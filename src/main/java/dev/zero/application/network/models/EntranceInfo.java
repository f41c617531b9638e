/*
 * Gson holder read once per lookup by MAC. It is not a Realm class, so nothing here is stored.
 */
package dev.zero.application.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of GET entrances/by-mac/{mac}: the BLE entrance and the device bound to it, if any.
 */
public class EntranceInfo {
    @Expose @SerializedName("mac") private String mac;
    @Expose @SerializedName("address") private String address;
    /**
     * The contract number, held as a long; it is 0 when the key is absent.
     */
    @Expose @SerializedName("contract") private long contract;
    /**
     * This is null when no device is bound, so callers must check it before reading the device's
     * id or address.
     */
    @Expose @SerializedName("device") private BleDevice device;

    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }

    public long getContract() { return contract; }
    public void setContract(long contract) { this.contract = contract; }

    public BleDevice getDevice() { return device; }
    public void setDevice(BleDevice device) { this.device = device; }
}
