/*
 * Declares typed references to a contract card's views (address, balance, number, amount to pay,
 * gear and video panel icons, and more-info and open-door buttons) plus the ContractVM shown in
 * them. setContract is abstract, so a subclass does the binding work. The static inflate methods
 * build the card from its layout resource and return the matching binding. The
 * two-argument-plus-flag overload delegates to the deprecated overload, passing the default
 * component.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

import ru.dordedor.domofon.prodomofon.ui.viewmodel.ContractVM;

public abstract class ContractItemBinding extends ViewDataBinding {
    @Bindable
    protected ContractVM mContract;

    @NonNull
    public final AppCompatTextView contractAddress;

    @NonNull
    public final AppCompatTextView contractBalance;

    @NonNull
    public final CardView contractCard;

    @NonNull
    public final AppCompatTextView contractNumber;

    @NonNull
    public final AppCompatTextView contractToPay;

    @NonNull
    public final AppCompatImageButton gearIcon;

    @NonNull
    public final MaterialButton moreInfoBtn;

    @NonNull
    public final MaterialButton openDoorBtn;

    @NonNull
    public final AppCompatImageButton videoPanelIcon;

    /**
     * _localFieldCount is the number of observable objects the concrete subclass will track.
     */
    protected ContractItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppCompatTextView contractAddress, AppCompatTextView contractBalance,
            CardView contractCard, AppCompatTextView contractNumber, AppCompatTextView contractToPay,
            AppCompatImageButton gearIcon, MaterialButton moreInfoBtn, MaterialButton openDoorBtn,
            AppCompatImageButton videoPanelIcon) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contractAddress = contractAddress;
        this.contractBalance = contractBalance;
        this.contractCard = contractCard;
        this.contractNumber = contractNumber;
        this.contractToPay = contractToPay;
        this.gearIcon = gearIcon;
        this.moreInfoBtn = moreInfoBtn;
        this.openDoorBtn = openDoorBtn;
        this.videoPanelIcon = videoPanelIcon;
    }

    /**
     * Implementations store the model and schedule a rebind. A null model is accepted, as the
     * annotation allows.
     */
    public abstract void setContract(@Nullable ContractVM contract);

    @NonNull
    public static ContractItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable
            ViewGroup parent, boolean attachToParent) {
        // Uses whatever default binding component DataBindingUtil currently holds, which can be
        // null.
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ContractItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable
            ViewGroup parent, boolean attachToParent, @Nullable Object component) {
        // inflateInternal inflates the layout with this resource ID and returns its binding as a
        // ContractItemBinding. As with LayoutInflater, parent provides layout parameters, and the
        // view is added to parent only when attachToParent is true. The component arrives as an
        // untyped Object and is passed through unchanged.
        return ViewDataBinding.<ContractItemBinding>inflateInternal(inflater, 2131558472, parent, attachToParent, component);
    }
}
