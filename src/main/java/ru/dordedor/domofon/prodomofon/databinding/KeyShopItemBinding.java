/*
 * Declares the views of a key shop card as final fields set once by the constructor: the card
 * itself and texts for name, address, working time and a cost hint. It also holds a protected
 * KeyShop field for the shop the card shows. No setter for that field is declared here.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import dev.zero.application.network.models.KeyShop;

public abstract class KeyShopItemBinding extends ViewDataBinding {
    // views
    @NonNull
    public final CardView contractCard;
    @NonNull
    public final TextView shopAddressTv;
    @NonNull
    public final TextView shopNameTv;
    @NonNull
    public final TextView shopWorkTimeTv;
    @NonNull
    public final TextView tvCostHint;
    // variables
    @Nullable
    protected KeyShop mShop;

    protected KeyShopItemBinding(Object _bindingComponent, View _root, int _localFieldCount
            , CardView contractCard, TextView shopAddressTv, TextView shopNameTv, TextView shopWorkTimeTv, TextView tvCostHint
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contractCard = contractCard;
        this.shopAddressTv = shopAddressTv;
        this.shopNameTv = shopNameTv;
        this.shopWorkTimeTv = shopWorkTimeTv;
        this.tvCostHint = tvCostHint;
    }

}
