/*
 * Exposes one contract to data binding: colors for its number, address and payment state, plus
 * static binding adapters that write address, balance and amount due into text views. The color
 * getters read through getContract, which returns an empty Contract in place of an invalid stored
 * one.
 */
package ru.dordedor.domofon.prodomofon.ui.viewmodel;

import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.BindingAdapter;

import dev.zero.application.Utils;
import dev.zero.application.network.models.Contract;

import io.realm.RealmObject;

import ru.dordedor.domofon.prodomofon.R;

public class ContractVM extends BaseViewModel {

    public ContractVM(RealmObject data) {
        super(data);
    }

    @NonNull
    public Contract getContract() {
        Contract res = (Contract) super.getData();
        // An invalid Realm object cannot be read, so a new Contract is returned to keep the
        // getters from throwing.
        if (res.isValid()) {
            return res;
        }
        return new Contract();
    }

    @BindingAdapter({"address", "addressText"})
    public static void setAddress(@NonNull AppCompatTextView tv, String address, String addressText) {
        // A null address shows the placeholder string; otherwise addressText is shown, not address
        // itself.
        tv.setText(address == null ? Utils.getString(tv.getContext(), R.string.placeholder_add_device) : addressText);
    }

    @BindingAdapter("balance")
    public static void setBalance(TextView tv, float balance) {
        // The int cast truncates toward zero, so 99.9 shows as 99 and -0.5 as 0.
        tv.setText(Utils.format(tv.getContext(), R.string.balance, (int) balance));
    }

    @BindingAdapter("toPay")
    public static void setToPay(TextView tv, long toPay) {
        tv.setText(Utils.format(tv.getContext(), R.string.toPay, toPay));
    }

    @ColorRes
    public int getToPayColor() {
        // Red when anything is owed or the balance is negative, e.g. toPay 0 with balance -10 is
        // red; green only when both are clear.
        return (getContract().getToPay() > 0 || getContract().getBalance() < 0) ? R.color.red : R.color.green;
    }

    @ColorRes
    public int getNumberColor() {
        // A confirmed contract owned by the user is dark green, an unconfirmed one orange; any
        // other case gets the placeholder color.
        if (getContract().isValid() && getContract().isOwnedByUser()) {
            if (getContract().isConfirmed()) {
                return R.color.green_dark;
            }
            return R.color.orange;
        } else {
            return R.color.placeholder_text;
        }
    }

    @ColorRes
    public int getAddressColor() {
        return getContract().getDeviceId() == null ? R.color.red : R.color.placeholder_text;
    }
}
