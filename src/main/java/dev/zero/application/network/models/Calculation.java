/*
 * Realm row for one account entry, filled by Gson and keyed by the entry's id. contractId ties it
 * to its contract, so a contract's history is the set of rows with that contractId.
 */
package dev.zero.application.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One charge or payment on a contract's account; a positive amount is a payment. dtime is
 * ISO-8601 text.
 */
public class Calculation extends RealmObject {
    @PrimaryKey
    @Expose @SerializedName("id") private String id;
    @Expose @SerializedName("contractId") private String contractId;
    @Expose @SerializedName("dtime") private String dtime;
    /**
     * Stored as a float, so an amount such as 0.1 is kept only approximately, and sums of many
     * entries can drift by small fractions.
     */
    @Expose @SerializedName("amount") private float amount;
    @Expose @SerializedName("comment") private String comment;

    public Calculation() {
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getContractId() { return contractId; }
    public void setContractId(String contractId) { this.contractId = contractId; }

    public String getDtime() { return dtime; }
    public void setDtime(String dtime) { this.dtime = dtime; }

    public float getAmount() { return amount; }
    public void setAmount(float amount) { this.amount = amount; }

    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }

    @Override
    public String toString() {
        // comment is left out of the text.
        return "Calculation{id=" + id + ", contractId=" + contractId + ", dtime=" + dtime + ", amount=" + amount + "}";
    }
}
