/*
 * Realm row per offered device, keyed by an int id, that Gson fills from the device list. The
 * per-contract price and request state sit in the ContractForHeadset list, while name, desc, image
 * and infoUrl describe the device itself.
 */
package dev.zero.application.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An in-flat device (handset, monitor) offered to contracts (GET users/get-headset-devices), with
 * the price and any open request per contract.
 */
public class HeadsetDevice extends RealmObject {
    /**
     * An int primary key: a device whose id is absent from the JSON gets 0, so two such devices
     * would share one row.
     */
    @PrimaryKey
    @Expose @SerializedName("id") private int id;
    @Expose @SerializedName("name") private String name;
    @Expose @SerializedName("desc") private String desc;
    @Expose @SerializedName("image") private String image;
    @Expose @SerializedName("infoUrl") private String infoUrl;
    /**
     * This is null when the key is missing; Realm keeps the list's order.
     */
    @Expose @SerializedName("contracts") private RealmList<ContractForHeadset> contracts;

    public HeadsetDevice() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }

    public String getInfoUrl() { return infoUrl; }
    public void setInfoUrl(String infoUrl) { this.infoUrl = infoUrl; }

    public RealmList<ContractForHeadset> getContracts() { return contracts; }
    public void setContracts(RealmList<ContractForHeadset> contracts) { this.contracts = contracts; }

    @Override
    public String toString() {
        // desc, image and infoUrl are left out of the text.
        return "HeadsetDevice{id=" + id + ", name=" + name + ", contracts=" + contracts + "}";
    }
}
