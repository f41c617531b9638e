package dev.zero.application.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * A shop that makes intercom keys, near a house (POST keystores/closests). distance is in km.
 * point links it to the shop page; serviceCompanyId is null or 0 for shops outside the service
 * company. No primary key: the list is always replaced as a whole.
 */
public class KeyShop extends RealmObject {
    @Expose @SerializedName("name") private String name;
    @Expose @SerializedName("address") private String address;
    @Expose @SerializedName("worktime") private String worktime;
    @Expose @SerializedName("distance") private float distance;
    @Expose @SerializedName("coords") private Coords coords;
    @Expose @SerializedName("point") private Point point;

    public KeyShop() {
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }

    public String getWorktime() { return worktime; }
    public void setWorktime(String worktime) { this.worktime = worktime; }

    public float getDistance() { return distance; }
    public void setDistance(float distance) { this.distance = distance; }

    public Coords getCoords() { return coords; }
    public void setCoords(Coords coords) { this.coords = coords; }

    public Point getPoint() { return point; }
    public void setPoint(Point point) { this.point = point; }

    /**
     * The shop's entry in the key-retailers catalogue.
     */
    public static class Point extends RealmObject {
        @Expose @SerializedName("id") private Integer id;
        @Expose @SerializedName("serviceCompanyId") private Integer serviceCompanyId;

        public Point() {
        }

        public Integer getId() { return id; }
        public void setId(Integer id) { this.id = id; }

        public Integer getServiceCompanyId() { return serviceCompanyId; }
        public void setServiceCompanyId(Integer serviceCompanyId) { this.serviceCompanyId = serviceCompanyId; }
    }
}
