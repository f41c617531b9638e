/*
 * Gson holder for a contract's account statement: the entry list plus two totals. It is not a
 * Realm class, though its Calculation entries are.
 */
package dev.zero.application.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of GET contracts/calculations/{id}.
 */
public class CalculationsObject {
    @Expose @SerializedName("calculations") private List<Calculation> calculations;
    /**
     * Both totals default to 0 when the answer omits them, which cannot be told apart from a real
     * zero.
     */
    @Expose @SerializedName("balance") private float balance;
    @Expose @SerializedName("toPay") private float toPay;

    public List<Calculation> getCalculations() { return calculations; }
    public void setCalculations(List<Calculation> calculations) { this.calculations = calculations; }

    public float getBalance() { return balance; }
    public void setBalance(float balance) { this.balance = balance; }

    public float getToPay() { return toPay; }
    public void setToPay(float toPay) { this.toPay = toPay; }
}
