/*
 * Base type for a request list item. It keeps final references to the item's card, number, date,
 * address, description, status and comment views, plus the ServiceRequestVM they show. It leaves
 * setRequest to a subclass that performs the binding.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.dordedor.domofon.prodomofon.ui.viewmodel.ServiceRequestVM;

public abstract class RequestItemBinding extends ViewDataBinding {

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView contractAddress;
    @NonNull
    public final androidx.cardview.widget.CardView requestCard;
    @NonNull
    public final android.widget.TextView requestComment;
    @NonNull
    public final android.widget.LinearLayout requestCommentContainer;
    @NonNull
    public final android.widget.TextView requestDate;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView requestDescription;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView requestNumber;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView requestStatus;
    /**
     * Holds the current view model, stored by the subclass's setRequest; it may be null.
     */
    protected ServiceRequestVM mRequest;

    /**
     * The local field count is forwarded to ViewDataBinding. The eight views are stored in the
     * order passed, so a subclass must hand over its mapped slots in exactly this order.
     */
    protected RequestItemBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.AppCompatTextView contractAddress, androidx.cardview.widget.CardView requestCard, android.widget.TextView requestComment, android.widget.LinearLayout requestCommentContainer, android.widget.TextView requestDate, androidx.appcompat.widget.AppCompatTextView requestDescription, androidx.appcompat.widget.AppCompatTextView requestNumber, androidx.appcompat.widget.AppCompatTextView requestStatus) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contractAddress = contractAddress;
        this.requestCard = requestCard;
        this.requestComment = requestComment;
        this.requestCommentContainer = requestCommentContainer;
        this.requestDate = requestDate;
        this.requestDescription = requestDescription;
        this.requestNumber = requestNumber;
        this.requestStatus = requestStatus;
    }

    public abstract void setRequest(@Nullable ServiceRequestVM Request);

}
