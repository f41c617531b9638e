/*
 * Parses a service request from JSON and stores it in Realm, keyed by the JSON "_id", so each id
 * maps to one stored row. callId is a separate number: a RequestForHeadset points to a request
 * through it. address has no Gson annotations. It is persisted by Realm but stays null after
 * parsing until local code sets it.
 */
package dev.zero.application.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * A service request (GET calls). contract is the contract's id; address is filled locally from
 * the stored contract. created is ISO-8601 text, which also sorts in time order.
 */
public class ServiceRequest extends RealmObject {
    /**
     * Primary key from the JSON "_id". It is not the same value as callId.
     */
    @PrimaryKey
    @Expose @SerializedName("_id") private String id;
    @Expose @SerializedName("callId") private long callId;
    @Expose @SerializedName("contract") private String contract;
    @Expose @SerializedName("created") private String created;
    /**
     * status is the numeric code and statusName the text for it; nothing here maps one to the
     * other.
     */
    @Expose @SerializedName("status") private int status;
    @Expose @SerializedName("statusName") private String statusName;
    @Expose @SerializedName("desc") private String desc;
    @Expose @SerializedName("comment") private String comment;
    @Expose @SerializedName("workCanceled") private boolean workCanceled;
    /**
     * Gson has no JSON name for this field, so a freshly parsed request has null here until it is
     * set.
     */
    private String address;

    public ServiceRequest() {
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public long getCallId() { return callId; }
    public void setCallId(long callId) { this.callId = callId; }

    public String getContract() { return contract; }
    public void setContract(String contract) { this.contract = contract; }

    public String getCreated() { return created; }
    public void setCreated(String created) { this.created = created; }

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }

    public String getStatusName() { return statusName; }
    public void setStatusName(String statusName) { this.statusName = statusName; }

    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }

    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }

    public boolean isWorkCanceled() { return workCanceled; }
    public void setWorkCanceled(boolean workCanceled) { this.workCanceled = workCanceled; }

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }

    @Override
    public String toString() {
        // Leaves out desc, comment and address.
        return new ToStringBuilder(this)
                .append("id", id)
                .append("callId", callId)
                .append("contract", contract)
                .append("created", created)
                .append("status", status)
                .append("statusName", statusName)
                .append("workCanceled", workCanceled)
                .toString();
    }
}
