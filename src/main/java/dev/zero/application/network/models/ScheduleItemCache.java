package dev.zero.application.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A call schedule as stored with a phone or a contract's headset: start and end are seconds of
 * the day, dow the days of the week. Getters are get-style (getEnabled too), so Kotlin reads
 * them as enabled/start/end/dow.
 */
public class ScheduleItemCache extends RealmObject {
    @PrimaryKey
    @Expose @SerializedName("id") private long id;
    @Expose @SerializedName("enabled") private boolean enabled;
    @Expose @SerializedName("start") private int start;
    @Expose @SerializedName("end") private int end;
    @Expose @SerializedName("dow") private RealmList<Integer> dow;

    public ScheduleItemCache() {
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public boolean getEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public int getStart() { return start; }
    public void setStart(int start) { this.start = start; }

    public int getEnd() { return end; }
    public void setEnd(int end) { this.end = end; }

    public RealmList<Integer> getDow() { return dow; }
    public void setDow(RealmList<Integer> dow) { this.dow = dow; }

    @Override
    public String toString() {
        return "ScheduleItemCache{id=" + id + ", enabled=" + enabled + ", start=" + start + ", end=" + end + ", dow=" + dow + "}";
    }
}
