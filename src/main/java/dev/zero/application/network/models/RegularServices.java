/*
 * Parses a contract's regular service from JSON and stores it in Realm, keyed by its id, with a
 * linked Messages row for its texts. Because the key is the service id, two services with the same
 * id cannot both be stored. Flags such as hidden, activated, includable and disabled are plain
 * booleans; a key missing from the JSON leaves false. Nothing in the class checks one flag against
 * another or computes anything from them.
 */
package dev.zero.application.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * A regular (monthly) service of a contract, part of ContractInfo. The JSON flag "isEditable"
 * keeps its name, hence isIsEditable(). messages holds optional HTML texts shown on activation,
 * deactivation and as info.
 */
public class RegularServices extends RealmObject {
    /**
     * Primary key taken from the JSON id. Two contracts listing a service with the same id would
     * share one row.
     */
    @PrimaryKey
    @Expose @SerializedName("id") private String id;
    @Expose @SerializedName("contractId") private String contractId;
    @Expose @SerializedName("name") private String name;
    /**
     * A whole number, stored as given with no unit or scale applied here.
     */
    @Expose @SerializedName("amount") private int amount;
    @Expose @SerializedName("groupId") private String groupId;
    @Expose @SerializedName("hidden") private boolean hidden;
    @Expose @SerializedName("isEditable") private boolean isEditable;
    @Expose @SerializedName("activated") private boolean activated;
    @Expose @SerializedName("includable") private boolean includable;
    /**
     * Kept as raw text; nothing here parses it as a date.
     */
    @Expose @SerializedName("removeAfter") private String removeAfter;
    /**
     * Raw text, not turned into a color here.
     */
    @Expose @SerializedName("textColor") private String textColor;
    @Expose @SerializedName("disabled") private boolean disabled;
    /**
     * Link to a Messages row. Messages has no primary key, so each stored service gets its own
     * copy of its texts. A missing messages key leaves null.
     */
    @Expose @SerializedName("messages") private Messages messages;

    /**
     * Realm and Gson create instances through this constructor.
     */
    public RegularServices() {
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getContractId() { return contractId; }
    public void setContractId(String contractId) { this.contractId = contractId; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }

    public boolean isHidden() { return hidden; }
    public void setHidden(boolean hidden) { this.hidden = hidden; }

    public boolean isIsEditable() { return isEditable; }
    public void setIsEditable(boolean isEditable) { this.isEditable = isEditable; }

    public boolean isActivated() { return activated; }
    public void setActivated(boolean activated) { this.activated = activated; }

    public boolean isIncludable() { return includable; }
    public void setIncludable(boolean includable) { this.includable = includable; }

    public String getRemoveAfter() { return removeAfter; }
    public void setRemoveAfter(String removeAfter) { this.removeAfter = removeAfter; }

    public String getTextColor() { return textColor; }
    public void setTextColor(String textColor) { this.textColor = textColor; }

    public boolean isDisabled() { return disabled; }
    public void setDisabled(boolean disabled) { this.disabled = disabled; }

    public Messages getMessages() { return messages; }
    public void setMessages(Messages messages) { this.messages = messages; }

    @Override
    public String toString() {
        // Leaves out contractId, hidden, textColor, disabled and messages.
        return new ToStringBuilder(this)
                .append("id", id)
                .append("name", name)
                .append("amount", amount)
                .append("groupId", groupId)
                .append("activated", activated)
                .append("includable", includable)
                .append("isEditable", isEditable)
                .append("removeAfter", removeAfter)
                .toString();
    }

    /**
     * The optional HTML texts of a service; any of them may be null.
     */
    public static class Messages extends RealmObject {
        @Expose @SerializedName("activate") private String activate;
        @Expose @SerializedName("deactivate") private String deactivate;
        @Expose @SerializedName("info") private String info;

        /**
         * Realm needs this no-argument constructor. The class is static so it can be built without
         * an enclosing RegularServices.
         */
        public Messages() {
        }

        public String getActivate() { return activate; }
        public void setActivate(String activate) { this.activate = activate; }

        public String getDeactivate() { return deactivate; }
        public void setDeactivate(String deactivate) { this.deactivate = deactivate; }

        public String getInfo() { return info; }
        public void setInfo(String info) { this.info = info; }
    }
}
