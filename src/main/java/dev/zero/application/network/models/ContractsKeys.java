/*
 * Realm row per contract, keyed by the contract id, that owns that contract's Key rows through a
 * RealmList. Gson fills it from the answer, one object per contract.
 */
package dev.zero.application.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The keys of one contract (GET contracts/mykeys). id is the contract's id, number its number.
 */
public class ContractsKeys extends RealmObject {
    @PrimaryKey
    @Expose @SerializedName("id") private String id;
    /**
     * The contract number is a long here; the same number is an int in ContractsPhones and a long
     * in EntranceInfo.
     */
    @Expose @SerializedName("number") private long number;
    @Expose @SerializedName("address") private String address;
    @Expose @SerializedName("keys") private RealmList<Key> keys;

    public ContractsKeys() {
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public long getNumber() { return number; }
    public void setNumber(long number) { this.number = number; }

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }

    public RealmList<Key> getKeys() { return keys; }
    public void setKeys(RealmList<Key> keys) { this.keys = keys; }

    @Override
    public String toString() {
        // Prints only the key count, 0 when the list is null, instead of every key.
        return "ContractsKeys{id=" + id + ", number=" + number + ", keys=" + (keys == null ? 0 : keys.size()) + "}";
    }
}
