/*
 * Parses a one-off service price and stores it as a Realm row. Nothing keys the row, so storing
 * the same contract and type twice gives two rows. amount is a whole number with no scale applied
 * here.
 */
package dev.zero.application.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * A one-off service price of a contract, part of ContractInfo.
 */
public class SingleService extends RealmObject {
    @Expose @SerializedName("contractId") private String contractId;
    @Expose @SerializedName("typeName") private String typeName;
    @Expose @SerializedName("amount") private int amount;

    public SingleService() {
    }

    public String getContractId() { return contractId; }
    public void setContractId(String contractId) { this.contractId = contractId; }

    public String getTypeName() { return typeName; }
    public void setTypeName(String typeName) { this.typeName = typeName; }

    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

    @Override
    public String toString() {
        // Leaves out contractId, so entries from different contracts print alike.
        return "SingleService{typeName=" + typeName + ", amount=" + amount + "}";
    }
}
