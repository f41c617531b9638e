/*
 * Pairs a contract id with an enabled flag, an amount and a RequestForHeadset call. Gson reads and
 * writes them under the same key names, and Realm stores them.
 */
package dev.zero.application.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class ContractForHeadset extends RealmObject {
    @Expose
    @SerializedName("contractId")
    private String contractId;
    @Expose
    @SerializedName("enabled")
    private boolean enabled;
    @Expose
    @SerializedName("call")
    private RequestForHeadset call;
    @Expose
    @SerializedName("amount")
    private int amount;

    /**
     * Realm needs this public no-argument constructor. Every field starts as false, 0 or null.
     */
    public ContractForHeadset() {
    }

    /**
     * The parameter order is contractId, enabled, amount, call, which differs from the field
     * order, so positional callers must follow this list.
     */
    public ContractForHeadset(String contractId, boolean enabled, int amount, RequestForHeadset call) {
        this.contractId = contractId;
        this.enabled = enabled;
        this.amount = amount;
        this.call = call;
    }

    public String getContractId() {
        return contractId;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        // Prints only contractId and enabled; call and amount are not shown.
        return new ToStringBuilder(this)
                .append("contractId", contractId)
                .append("enabled", enabled)
                .toString();
    }

    public RequestForHeadset getCall() {
        return call;
    }

    public void setCall(RequestForHeadset call) {
        this.call = call;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
