package dev.zero.application.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Flat numbers a contract may take as its alias, as inclusive ranges. id is the contract's id.
 */
public class AptRanges extends RealmObject {
    @PrimaryKey
    @Expose @SerializedName("id") private String id;
    @Expose @SerializedName("ranges") private RealmList<Range> ranges;

    public AptRanges() {
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public RealmList<Range> getRanges() { return ranges; }
    public void setRanges(RealmList<Range> ranges) { this.ranges = ranges; }

    @Override
    public String toString() {
        return "AptRanges{id=" + id + ", ranges=" + ranges + "}";
    }
}
