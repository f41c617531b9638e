/*
 * Gson holder for one contract's group of phones inside the phones answer. It uses a plain List
 * rather than a RealmList, since it has no Realm base.
 */
package dev.zero.application.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The phones of one contract inside PhonesResponse; number is the contract number. Not stored.
 */
public class ContractsPhones {
    /**
     * Parsed as an int, so Gson rejects a value outside the int range instead of truncating it.
     */
    @Expose @SerializedName("number") private int number;
    @Expose @SerializedName("address") private String address;
    @Expose @SerializedName("phonesList") private List<Phone> phonesList;

    public int getNumber() { return number; }
    public void setNumber(int number) { this.number = number; }

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }

    public List<Phone> getPhonesList() { return phonesList; }
    public void setPhonesList(List<Phone> phonesList) { this.phonesList = phonesList; }

    @Override
    public String toString() {
        // address is left out of the text.
        return "ContractsPhones{number=" + number + ", phonesList=" + phonesList + "}";
    }
}
