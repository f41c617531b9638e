/*
 * Declares typed view references for a contract card used when choosing a contract for a headset:
 * number and address text, a request indicator icon, a select button, and the ContractVM being
 * shown. A subclass provides the view instances and the binding logic, and every view field is
 * final.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import ru.dordedor.domofon.prodomofon.ui.viewmodel.ContractVM;

public abstract class ContractForHeadsetItemBinding extends ViewDataBinding {
    @Bindable
    protected ContractVM mContract;

    @NonNull
    public final AppCompatTextView contractAddress;

    @NonNull
    public final CardView contractCard;

    @NonNull
    public final AppCompatTextView contractNumber;

    @NonNull
    public final ImageView requestIndicatorIcon;

    @NonNull
    public final Button selectButton;

    /**
     * _localFieldCount tells the base class how many observable objects the subclass tracks;
     * ContractForHeadsetItemBindingImpl passes 1 for the contract.
     */
    protected ContractForHeadsetItemBinding(Object _bindingComponent, View _root,
            int _localFieldCount, AppCompatTextView contractAddress, CardView contractCard,
            AppCompatTextView contractNumber, ImageView requestIndicatorIcon, Button selectButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contractAddress = contractAddress;
        this.contractCard = contractCard;
        this.contractNumber = contractNumber;
        this.requestIndicatorIcon = requestIndicatorIcon;
        this.selectButton = selectButton;
    }
}
