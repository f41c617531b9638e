/*
 * Embedded Realm object with no primary key, stored inside its Contract. Gson fills the flags and
 * the schedule list from the contract's headset JSON.
 */
package dev.zero.application.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A contract's in-flat headset settings (Contract.headset): always on, or only on the schedules.
 */
public class Headset extends RealmObject {
    /**
     * This is false when the key is absent, so the schedules then decide when the headset is on.
     */
    @Expose @SerializedName("always") private boolean always;
    @Expose @SerializedName("useGSM") private boolean useGSM;
    /**
     * This is null, not empty, when the JSON has no schedules key.
     */
    @Expose @SerializedName("schedules") private RealmList<ScheduleItemCache> schedules;

    public Headset() {
    }

    public boolean isAlways() { return always; }
    public void setAlways(boolean always) { this.always = always; }

    public boolean isUseGSM() { return useGSM; }
    public void setUseGSM(boolean useGSM) { this.useGSM = useGSM; }

    public RealmList<ScheduleItemCache> getSchedules() { return schedules; }
    public void setSchedules(RealmList<ScheduleItemCache> schedules) { this.schedules = schedules; }

    @Override
    public String toString() {
        return "Headset{always=" + always + ", useGSM=" + useGSM + ", schedules=" + schedules + "}";
    }
}
