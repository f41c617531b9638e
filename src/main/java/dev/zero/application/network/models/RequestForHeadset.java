package dev.zero.application.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * The open request for a headset device on a contract (ContractForHeadset.call): the service
 * request's callId, the device, its price and what has been paid.
 */
public class RequestForHeadset extends RealmObject {
    @Expose @SerializedName("callId") private long callId;
    @Expose @SerializedName("deviceId") private int deviceId;
    @Expose @SerializedName("amount") private int amount;
    @Expose @SerializedName("paid") private int paid;

    public RequestForHeadset() {
    }

    public long getCallId() { return callId; }
    public void setCallId(long callId) { this.callId = callId; }

    public int getDeviceId() { return deviceId; }
    public void setDeviceId(int deviceId) { this.deviceId = deviceId; }

    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

    public int getPaid() { return paid; }
    public void setPaid(int paid) { this.paid = paid; }

    @Override
    public String toString() {
        return "RequestForHeadset{callId=" + callId + ", deviceId=" + deviceId + ", amount=" + amount + ", paid=" + paid + "}";
    }
}
