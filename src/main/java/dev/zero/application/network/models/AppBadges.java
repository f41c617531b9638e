/*
 * Holds the drawer's unread counters as a Realm row that Gson also fills from JSON. The id field
 * is both the JSON id and the Realm primary key, so saving a second AppBadges with the same id
 * targets the same row.
 */
package dev.zero.application.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Unread counters shown in the drawer. Stored under the user's id (RealmHelper sets it), so
 * there is one row per user.
 */
public class AppBadges extends RealmObject {
    @PrimaryKey
    @Expose @SerializedName("id") private String id;
    /**
     * A count missing from the JSON stays 0, Gson's default for an int, so an absent counter reads
     * as no unread items.
     */
    @Expose @SerializedName("calls") private int calls;
    @Expose @SerializedName("messages") private int messages;
    @Expose @SerializedName("keys") private int keys;

    public AppBadges() {
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public int getCalls() { return calls; }
    public void setCalls(int calls) { this.calls = calls; }

    public int getMessages() { return messages; }
    public void setMessages(int messages) { this.messages = messages; }

    public int getKeys() { return keys; }
    public void setKeys(int keys) { this.keys = keys; }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("id", id)
                .append("calls", calls)
                .append("messages", messages)
                .append("keys", keys)
                .toString();
    }
}
