/*
 * Holds one allowed phone of a contract, both as Gson reads it from the JSON and as Realm stores
 * it. The fields with @Expose and @SerializedName take their values from the JSON. compositeID,
 * contactName and showCheckBox carry no Gson annotations, so only local code gives them values.
 * Realm persists every field with the row. Because compositeID is the primary key, each stored
 * Phone needs it set first, and two phones with the same compositeID can only be one row.
 */
package dev.zero.application.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * A phone number allowed on a contract (GET phones/allowed), with its call settings. compositeID
 * (contract id followed by phone id), contactName and showCheckBox are set locally.
 */
public class Phone extends RealmObject {
    /**
     * Realm primary key. A Phone just parsed from JSON has no key yet, since the JSON carries no
     * compositeID.
     */
    @PrimaryKey
    private String compositeID;
    @Expose @SerializedName("id") private String id;
    @Expose @SerializedName("contractId") private String contractId;
    @Expose @SerializedName("number") private String number;
    @Expose @SerializedName("active") private boolean active;
    @Expose @SerializedName("position") private int position;
    @Expose @SerializedName("sipEnabled") private boolean sipEnabled;
    @Expose @SerializedName("sipSupported") private boolean sipSupported;
    @Expose @SerializedName("always") private boolean always;
    @Expose @SerializedName("useGSM") private boolean useGSM;
    @Expose @SerializedName("yaDiskEmail") private String yaDiskEmail;
    @Expose @SerializedName("panelName") private String panelName;
    /**
     * Realm stores the call times as ScheduleItemCache rows linked to this phone. Each item keeps
     * its own id as primary key, so a schedule id that appears under two phones is a single shared
     * row.
     */
    @Expose @SerializedName("schedules") private RealmList<ScheduleItemCache> schedules;
    /**
     * Realm saves these with the row. Gson has nothing to map them from, so after parsing they are
     * null and false.
     */
    private String contactName;
    private boolean showCheckBox;

    /**
     * Realm and Gson both create instances through this no-argument constructor. The fields keep
     * Java defaults: null, false and 0.
     */
    public Phone() {
    }

    /**
     * Builds a phone by hand from the core fields. compositeID, schedules, always, useGSM,
     * yaDiskEmail and panelName stay at their defaults, so a caller that stores it must set
     * compositeID first.
     */
    public Phone(String id, String number, String contractId, boolean active, int position,
                 boolean sipEnabled, boolean sipSupported) {
        this.id = id;
        this.number = number;
        this.contractId = contractId;
        this.active = active;
        this.position = position;
        this.sipEnabled = sipEnabled;
        this.sipSupported = sipSupported;
    }

    public String getCompositeID() { return compositeID; }
    public void setCompositeID(String compositeID) { this.compositeID = compositeID; }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getContractId() { return contractId; }
    public void setContractId(String contractId) { this.contractId = contractId; }

    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }

    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }

    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }

    public boolean isSipEnabled() { return sipEnabled; }
    public void setSipEnabled(boolean sipEnabled) { this.sipEnabled = sipEnabled; }

    public boolean isSipSupported() { return sipSupported; }
    public void setSipSupported(boolean sipSupported) { this.sipSupported = sipSupported; }

    public boolean isAlways() { return always; }
    public void setAlways(boolean always) { this.always = always; }

    public boolean isUseGSM() { return useGSM; }
    public void setUseGSM(boolean useGSM) { this.useGSM = useGSM; }

    public String getYaDiskEmail() { return yaDiskEmail; }
    public void setYaDiskEmail(String yaDiskEmail) { this.yaDiskEmail = yaDiskEmail; }

    public String getPanelName() { return panelName; }
    public void setPanelName(String panelName) { this.panelName = panelName; }

    /**
     * On a managed Phone this list is live, and changing it needs a Realm write transaction.
     */
    public RealmList<ScheduleItemCache> getSchedules() { return schedules; }
    public void setSchedules(RealmList<ScheduleItemCache> schedules) { this.schedules = schedules; }

    public String getContactName() { return contactName; }
    public void setContactName(String contactName) { this.contactName = contactName; }

    /** Both getter forms exist: Kotlin callers write phone.showCheckBox, bindings isShowCheckBox(). */
    public boolean isShowCheckBox() { return showCheckBox; }
    public boolean getShowCheckBox() { return showCheckBox; }
    public void setShowCheckBox(boolean showCheckBox) { this.showCheckBox = showCheckBox; }

    @Override
    public String toString() {
        // Leaves out position, yaDiskEmail, panelName, contactName and showCheckBox.
        return new ToStringBuilder(this)
                .append("compositeID", compositeID)
                .append("id", id)
                .append("contractId", contractId)
                .append("number", number)
                .append("active", active)
                .append("sipEnabled", sipEnabled)
                .append("sipSupported", sipSupported)
                .append("always", always)
                .append("useGSM", useGSM)
                .append("schedules", schedules)
                .toString();
    }
}
