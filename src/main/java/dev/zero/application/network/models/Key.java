/*
 * Realm row for one key, filled by Gson from the keys answers and saved under compositeID. Gson
 * leaves compositeID null unless the JSON has a key by that name, so the code that saves a Key
 * must set it from contractId and id before insert; otherwise the row is stored under a null
 * primary key.
 */
package dev.zero.application.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * An intercom key (button) of a contract. compositeID, the contract id followed by the key id,
 * is set locally and is the stored key; showCheckBox is local edit-mode state. errors is filled
 * only in the answer of contracts/addkey.
 */
public class Key extends RealmObject {
    /**
     * Joining the contract id and the key id lets the same key id appear under two contracts as
     * two separate rows.
     */
    @PrimaryKey
    private String compositeID;
    @Expose @SerializedName("id") private String id;
    @Expose @SerializedName("contractId") private String contractId;
    @Expose @SerializedName("number") private String number;
    @Expose @SerializedName("comment") private String comment;
    @Expose @SerializedName("touchTime") private String touchTime;
    /**
     * This defaults to false when absent, so a key counts as present unless the server marks it
     * removed.
     */
    @Expose @SerializedName("removed") private boolean removed;
    /**
     * This is null on every answer without an errors key.
     */
    @Expose @SerializedName("errors") private RealmList<String> errors;
    private boolean showCheckBox;

    public Key() {
    }

    public String getCompositeID() { return compositeID; }
    public void setCompositeID(String compositeID) { this.compositeID = compositeID; }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getContractId() { return contractId; }
    public void setContractId(String contractId) { this.contractId = contractId; }

    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }

    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }

    public String getTouchTime() { return touchTime; }
    public void setTouchTime(String touchTime) { this.touchTime = touchTime; }

    public boolean isRemoved() { return removed; }
    public void setRemoved(boolean removed) { this.removed = removed; }

    public RealmList<String> getErrors() { return errors; }
    public void setErrors(RealmList<String> errors) { this.errors = errors; }

    public boolean isShowCheckBox() { return showCheckBox; }
    public void setShowCheckBox(boolean showCheckBox) { this.showCheckBox = showCheckBox; }

    @Override
    public String toString() {
        // errors and showCheckBox are left out of the text.
        return new ToStringBuilder(this)
                .append("compositeID", compositeID)
                .append("id", id)
                .append("contractId", contractId)
                .append("number", number)
                .append("comment", comment)
                .append("touchTime", touchTime)
                .append("removed", removed)
                .toString();
    }
}
