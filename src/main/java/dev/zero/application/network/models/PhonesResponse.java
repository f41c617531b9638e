/*
 * Holds the parsed allowed-phones answer: one ContractsPhones entry per contract, plus the
 * multi-select flag and the per-contract phone limit. Gson fills the three fields by their JSON
 * names; a key missing from the answer leaves false, 0 or null.
 */
package dev.zero.application.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of GET phones/allowed: the phones of every contract plus the limits that apply to them.
 */
public class PhonesResponse {
    @Expose @SerializedName("multiSelect") private boolean multiSelect;
    @Expose @SerializedName("maxPhonesPerContract") private int maxPhonesPerContract;
    /**
     * Null, not empty, when the answer has no contractsPhones key, so iterating it needs a null
     * check.
     */
    @Expose @SerializedName("contractsPhones") private List<ContractsPhones> contractsPhones;

    public boolean isMultiSelect() { return multiSelect; }
    public void setMultiSelect(boolean multiSelect) { this.multiSelect = multiSelect; }

    public int getMaxPhonesPerContract() { return maxPhonesPerContract; }
    public void setMaxPhonesPerContract(int maxPhonesPerContract) { this.maxPhonesPerContract = maxPhonesPerContract; }

    public List<ContractsPhones> getContractsPhones() { return contractsPhones; }
    public void setContractsPhones(List<ContractsPhones> contractsPhones) { this.contractsPhones = contractsPhones; }
}
