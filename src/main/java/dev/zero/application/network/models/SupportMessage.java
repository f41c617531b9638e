package dev.zero.application.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A chat message with support. direction "import" is from the user, "export" from support.
 * timestamp is in ms; dtime is the same moment as ISO-8601 text, the key the stored list sorts on.
 */
public class SupportMessage extends RealmObject {
    @PrimaryKey
    @Expose @SerializedName("id") private String id;
    @Expose @SerializedName("text") private String text;
    @Expose @SerializedName("direction") private String direction;
    @Expose @SerializedName("timestamp") private long timestamp;
    @Expose @SerializedName("dtime") private String dtime;

    public SupportMessage() {
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }

    public String getDirection() { return direction; }
    public void setDirection(String direction) { this.direction = direction; }

    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public String getDtime() { return dtime; }
    public void setDtime(String dtime) { this.dtime = dtime; }

    @Override
    public String toString() {
        return "SupportMessage{id=" + id + ", direction=" + direction + ", timestamp=" + timestamp + ", text=" + text + "}";
    }
}
