/*
 * Holds the views of one contract-phones list item: the address and number texts, the card and its
 * content layout, a delete button and a nested list of phones. The subclass sets these final
 * fields once through the constructor and writes the bound ContractsPhones into the two text
 * views.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import dev.zero.application.network.models.ContractsPhones;

public abstract class ContractPhoneItemBinding extends ViewDataBinding {

    /**
     * localeFieldCount is the number of observed local fields the binding tracks; the subclass
     * passes 0.
     */
    protected ContractPhoneItemBinding(Object parentExtras, View root, int localeFieldCount
              , @NonNull AppCompatTextView contractAddress

              , @NonNull CardView contractCardView

              , @NonNull RelativeLayout contractCardViewContent

              , @NonNull AppCompatTextView contractNumber

              , @NonNull AppCompatImageButton deleteStateBtn

              , @NonNull RecyclerView phonesList

                ) {
        super(parentExtras, root, localeFieldCount);
        this.contractAddress = contractAddress;
        this.contractCardView = contractCardView;
        this.contractCardViewContent = contractCardViewContent;
        this.contractNumber = contractNumber;
        this.deleteStateBtn = deleteStateBtn;
        this.phonesList = phonesList;
    }
        @NonNull
        public final AppCompatTextView contractAddress;
        @NonNull
        public final CardView contractCardView;
        @NonNull
        public final RelativeLayout contractCardViewContent;
        @NonNull
        public final AppCompatTextView contractNumber;
        @NonNull
        public final AppCompatImageButton deleteStateBtn;
        @NonNull
        public final RecyclerView phonesList;

    /**
     * Set by the subclass's setContractPhone and read on each binding pass. It may be null, which
     * gives a null address and the number 0.
     */
    protected ContractsPhones mContractPhone;
}
