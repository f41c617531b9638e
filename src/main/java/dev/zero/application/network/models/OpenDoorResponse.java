package dev.zero.application.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of POST contracts/opendoor. type "success" means opened; otherwise message says why.
 * gate and contract (the contract number) describe the entrance when it was opened by BLE.
 */
public class OpenDoorResponse {
    @Expose @SerializedName("type") private String type;
    @Expose @SerializedName("message") private String message;
    @Expose @SerializedName("gate") private boolean gate;
    @Expose @SerializedName("contract") private int contract;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    public boolean isGate() { return gate; }
    public void setGate(boolean gate) { this.gate = gate; }

    public int getContract() { return contract; }
    public void setContract(int contract) { this.contract = contract; }

    @Override
    public String toString() {
        return "OpenDoorResponse{type=" + type + ", message=" + message + ", gate=" + gate + ", contract=" + contract + "}";
    }
}
