/*
 * Plain Gson holder with no Realm base, so it lives only as long as the answer that carries it; it
 * is nested in BleDeviceResponse and EntranceInfo.
 */
package dev.zero.application.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The intercom device a BLE entrance is bound to.
 */
public class BleDevice {
    /**
     * Either string is null when its key is absent from the JSON.
     */
    @Expose @SerializedName("deviceId") private String deviceId;
    @Expose @SerializedName("address") private String address;

    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }

    @Override
    public String toString() {
        return "BleDevice{deviceId=" + deviceId + ", address=" + address + "}";
    }
}
