/*
 * Groups a contract's regular and single services under an id for storage in Realm. The service
 * lists are read from the JSON keys services and single.
 */
package dev.zero.application.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class ContractInfo extends RealmObject {
    @PrimaryKey
    private String id;
    @Expose
    @SerializedName("services")
    private RealmList<RegularServices> regularServices;
    @Expose
    @SerializedName("single")
    private RealmList<SingleService> singleServices;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public RealmList<RegularServices> getRegularServices() {
        return regularServices;
    }

    public void setRegularServices(RealmList<RegularServices> regularServices) {
        this.regularServices = regularServices;
    }

    public RealmList<SingleService> getSingleServices() {
        return singleServices;
    }

    public void setSingleServices(RealmList<SingleService> singleServices) {
        this.singleServices = singleServices;
    }

    @Override
    public String toString() {
        // Prints only the two service lists and leaves out the id.
        return new ToStringBuilder(this)
                .append("regularServices", regularServices)
                .append("singleServices", singleServices)
                .toString();
    }
}
