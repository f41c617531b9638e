/*
 * Gson fills this holder from the answer: success tells whether the call worked, message carries
 * the server's text, and mac and device describe the entrance and its bound device when present.
 */
package dev.zero.application.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of POST entrances/register and entrances/print for a BLE device.
 */
public class BleDeviceResponse {
    /**
     * A missing success key leaves false, so an answer without it reads as a failure.
     */
    @Expose @SerializedName("success") private boolean success;
    @Expose @SerializedName("message") private String message;
    @Expose @SerializedName("mac") private String mac;
    @Expose @SerializedName("device") private BleDevice device;

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }

    public BleDevice getDevice() { return device; }
    public void setDevice(BleDevice device) { this.device = device; }
}
