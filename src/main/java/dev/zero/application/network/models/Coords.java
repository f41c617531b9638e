/*
 * Embedded Realm object with no primary key, so it is stored as part of whatever owns it, such as
 * a KeyShop. Gson fills it from lat and lon.
 */
package dev.zero.application.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Geographic position of a contract's house.
 */
public class Coords extends RealmObject {
    /**
     * A missing key leaves 0.0, which is a real point rather than an absent one.
     */
    @Expose @SerializedName("lat") private double lat;
    @Expose @SerializedName("lon") private double lon;

    public Coords() {
    }

    public double getLat() { return lat; }
    public void setLat(double lat) { this.lat = lat; }

    public double getLon() { return lon; }
    public void setLon(double lon) { this.lon = lon; }

    @Override
    public String toString() {
        return "Coords{lat=" + lat + ", lon=" + lon + "}";
    }
}
