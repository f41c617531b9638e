/*
 * Holds the views of one contract item in the keys list: address and number texts, card, content
 * and inner layouts, an edit button, a shop button and a nested key list. The subclass sets these
 * final fields once in its constructor and implements setContractKeys, which stores the view model
 * in mContractKeys and refreshes the views from it.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import ru.dordedor.domofon.prodomofon.ui.viewmodel.ContractsKeysVM;

public abstract class ContractsKeysItemBinding extends ViewDataBinding {

    protected ContractsKeysItemBinding(Object parentExtras, View root, int localeFieldCount
              , @NonNull AppCompatTextView contractAddress

              , @NonNull CardView contractCardView

              , @NonNull RelativeLayout contractCardViewContent

              , @NonNull LinearLayoutCompat contractLayout

              , @NonNull AppCompatTextView contractNumber

              , @NonNull AppCompatImageButton editKeyBtn

              , @NonNull RecyclerView keysList

              , @NonNull AppCompatImageButton shopBtn

                ) {
        super(parentExtras, root, localeFieldCount);
        this.contractAddress = contractAddress;
        this.contractCardView = contractCardView;
        this.contractCardViewContent = contractCardViewContent;
        this.contractLayout = contractLayout;
        this.contractNumber = contractNumber;
        this.editKeyBtn = editKeyBtn;
        this.keysList = keysList;
        this.shopBtn = shopBtn;
    }
        @NonNull
        public final AppCompatTextView contractAddress;
        @NonNull
        public final CardView contractCardView;
        @NonNull
        public final RelativeLayout contractCardViewContent;
        @NonNull
        public final LinearLayoutCompat contractLayout;
        @NonNull
        public final AppCompatTextView contractNumber;
        @NonNull
        public final AppCompatImageButton editKeyBtn;
        @NonNull
        public final RecyclerView keysList;
        @NonNull
        public final AppCompatImageButton shopBtn;

    /**
     * Callers set the view model here, either directly or through setVariable with id 8. Null is
     * accepted and gives a null address, the number 0 and the edit button visibility for false.
     */
    public abstract void setContractKeys(@Nullable ContractsKeysVM ContractKeys);
    /**
     * Read by each binding pass; written only by setContractKeys.
     */
    protected ContractsKeysVM mContractKeys;
}
