/*
 * Declares typed view references for a contract card with a number, an address, a divider, a
 * Bluetooth title and a RecyclerView of devices, plus the ContractVM shown on it. A subclass
 * supplies the view instances to the constructor and does the actual binding. Each view field is
 * final and assigned exactly once.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import ru.dordedor.domofon.prodomofon.ui.viewmodel.ContractVM;

public abstract class ContractBleItemBinding extends ViewDataBinding {
    @Bindable
    protected ContractVM mContract;

    @NonNull
    public final TextView bluetoothTitle;

    @NonNull
    public final AppCompatTextView contractAddress;

    @NonNull
    public final CardView contractCard;

    @NonNull
    public final AppCompatTextView contractNumber;

    @NonNull
    public final RecyclerView devicesList;

    @NonNull
    public final View dividerLine;

    /**
     * _localFieldCount is the number of observable objects the subclass will track;
     * ContractBleItemBindingImpl passes 1 for the contract.
     */
    protected ContractBleItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView bluetoothTitle, AppCompatTextView contractAddress,
            CardView contractCard, AppCompatTextView contractNumber, RecyclerView devicesList,
            View dividerLine) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bluetoothTitle = bluetoothTitle;
        this.contractAddress = contractAddress;
        this.contractCard = contractCard;
        this.contractNumber = contractNumber;
        this.devicesList = devicesList;
        this.dividerLine = dividerLine;
    }
}
