/*
 * Stores a flat-number range as a Realm row without a primary key, so Realm never merges two equal
 * ranges into one row.
 */
package dev.zero.application.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * An inclusive range of flat numbers, start..end.
 */
public class Range extends RealmObject {
    @Expose @SerializedName("start") private int start;
    @Expose @SerializedName("end") private int end;

    public Range() {
    }

    public int getStart() { return start; }
    public void setStart(int start) { this.start = start; }

    public int getEnd() { return end; }
    public void setEnd(int end) { this.end = end; }

    @Override
    public String toString() {
        // Start 12 and end 48 print as 12..48.
        return start + ".." + end;
    }
}
