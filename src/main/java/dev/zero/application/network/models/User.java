/*
 * Parses the signed-in user from JSON and stores it in Realm, keyed by the JSON "_id". Realm saves
 * the badges and each contract as separate rows linked from this one. Those rows follow their own
 * keys, not the user's. Flags and counts missing from the JSON come out false or 0, and the links
 * come out null.
 */
package dev.zero.application.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * The signed-in user (GET users/me), stored by Realm with its badges and contracts. The video
 * call getter is spelled isVideoСallEnabled, with a Cyrillic "С", as all its callers write it; a
 * Latin-spelled twin is kept beside it.
 */
public class User extends RealmObject {
    /**
     * Primary key from "_id", so there is one stored row per user id.
     */
    @PrimaryKey
    @Expose @SerializedName("_id") private String id;
    @Expose @SerializedName("phone") private String phone;
    @Expose @SerializedName("role") private String role;
    @Expose @SerializedName("admin") private boolean admin;
    @Expose @SerializedName("clientId") private int clientId;
    @Expose @SerializedName("allowBleEntrance") private boolean allowBleEntrance;
    /**
     * 0 when the key is missing from the JSON.
     */
    @Expose @SerializedName("blePassLength") private int blePassLength;
    @Expose @SerializedName("videoCallEnabled") private boolean videoCallEnabled;
    @Expose @SerializedName("sipAccount") private String sipAccount;
    @Expose @SerializedName("badges") private AppBadges badges;
    /**
     * On a managed User this list is live, and changing it needs a write transaction. It is null
     * on a parsed object whose JSON had no contracts key.
     */
    @Expose @SerializedName("contracts") private RealmList<Contract> contracts;

    /**
     * Realm and Gson create instances through this constructor.
     */
    public User() {
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }

    public String getRole() { return role; }
    public void setRole(String role) { this.role = role; }

    public boolean isAdmin() { return admin; }
    public void setAdmin(boolean admin) { this.admin = admin; }

    public int getClientId() { return clientId; }
    public void setClientId(int clientId) { this.clientId = clientId; }

    public boolean isAllowBleEntrance() { return allowBleEntrance; }
    public void setAllowBleEntrance(boolean allowBleEntrance) { this.allowBleEntrance = allowBleEntrance; }

    public int getBlePassLength() { return blePassLength; }
    public void setBlePassLength(int blePassLength) { this.blePassLength = blePassLength; }

    public boolean isVideoСallEnabled() { return videoCallEnabled; }
    public boolean isVideoCallEnabled() { return videoCallEnabled; }
    /**
     * One setter serves both getters, since they read the same field.
     */
    public void setVideoCallEnabled(boolean videoCallEnabled) { this.videoCallEnabled = videoCallEnabled; }

    public String getSipAccount() { return sipAccount; }
    public void setSipAccount(String sipAccount) { this.sipAccount = sipAccount; }

    public AppBadges getBadges() { return badges; }
    public void setBadges(AppBadges badges) { this.badges = badges; }

    public RealmList<Contract> getContracts() { return contracts; }
    public void setContracts(RealmList<Contract> contracts) { this.contracts = contracts; }

    @Override
    public String toString() {
        // Leaves out sipAccount and contracts. badges prints through AppBadges' own toString.
        return new ToStringBuilder(this)
                .append("id", id)
                .append("phone", phone)
                .append("role", role)
                .append("admin", admin)
                .append("clientId", clientId)
                .append("allowBleEntrance", allowBleEntrance)
                .append("blePassLength", blePassLength)
                .append("videoCallEnabled", videoCallEnabled)
                .append("badges", badges)
                .toString();
    }
}
