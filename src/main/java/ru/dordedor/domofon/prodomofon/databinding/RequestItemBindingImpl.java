/*
 * Fills a request list item from a ServiceRequestVM: the number, address, description, status
 * name, comment and date text, the status color and the comment container. The view model is
 * observed as local field 0, and its change ids map to dirty bits 0x1 (whole object), 0x2 (date)
 * and 0x4 (statusColor), with 0x8 meaning a full refresh. executeBindings rewrites only the views
 * whose bits are set.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import dev.zero.application.network.models.ServiceRequest;
import dev.zero.io.BindingConversions;

import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ServiceRequestVM;

public class RequestItemBindingImpl extends RequestItemBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // requestCard is found by id into slot 8 and gets no bound value below, so the constructor
        // leaves its tag alone.
        sViewsWithIds.put(R.id.requestCard, 8);
    }

    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public RequestItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: 0 is the root, 1 to 7 are the bound views and 8 is the card.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private RequestItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are cast in the base constructor's order: 3 address, 8 card, 7 comment, 6 comment
        // container, 2 date, 4 description, 1 number, 5 status. A mismatch would attach the wrong
        // view to a field.
        super(bindingComponent, root, 1
                , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
                , (androidx.cardview.widget.CardView) bindings[8]
                , (android.widget.TextView) bindings[7]
                , (android.widget.LinearLayout) bindings[6]
                , (android.widget.TextView) bindings[2]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
        );
        this.contractAddress.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.requestComment.setTag(null);
        this.requestCommentContainer.setTag(null);
        this.requestDate.setTag(null);
        this.requestDescription.setTag(null);
        this.requestNumber.setTag(null);
        this.requestStatus.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 passes the masks 0xf, 0x9, 0xb and 0xd, so this one bit refreshes every view.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (27 == variableId) {
            setRequest((ServiceRequestVM) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setRequest(@Nullable ServiceRequestVM Request) {
        // Slot 0 is re-registered to the new model, so changes from a previously set model stop
        // reaching onFieldChange.
        updateRegistration(0, Request);
        this.mRequest = Request;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(27);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeRequest((ServiceRequestVM) object, fieldId);
        }
        return false;
    }

    /**
     * Unknown change ids return false and mark no bit, so they do not make this binding dirty.
     */
    private boolean onChangeRequest(ServiceRequestVM Request, int fieldId) {
        // whole object changed
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // date changed
        if (fieldId == 11) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // statusColor changed
        if (fieldId == 30) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing under the lock keeps the bits of a concurrent change for the
            // next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        ru.dordedor.domofon.prodomofon.ui.viewmodel.ServiceRequestVM request = mRequest;
        java.lang.String requestAddress = null;
        java.lang.String requestCommentData = null;
        java.lang.String requestDesc = null;
        java.lang.String requestStatusName = null;
        java.lang.String requestNumberText = null;
        java.lang.String requestDate = null;
        int requestStatusColor = 0;

        if ((dirtyFlags & 0xfL) != 0) {
            if ((dirtyFlags & 0x9L) != 0) {
                ServiceRequest requestData = null;
                // requestCallId starts at 0 and stays 0 when the view model or its data is null.
                // The number text is still formatted, so a missing request shows a number built
                // from 0 while the other texts become null.
                long requestCallId = 0;
                if (request != null) {
                    // read request.data
                    requestData = request.getServiceRequest();
                }

                if (requestData != null) {
                    // read request.data.statusName
                    requestStatusName = requestData.getStatusName();
                    // read request.data.comment
                    requestCommentData = requestData.getComment();
                    // read request.data.callId
                    requestCallId = requestData.getCallId();
                    // read request.data.address
                    requestAddress = requestData.getAddress();
                    // read request.data.desc
                    requestDesc = requestData.getDesc();
                }

                // request number text formatted with request.data.callId
                requestNumberText = this.requestNumber.getResources().getString(2132017675, requestCallId);
            }
            // Example: only statusColor changes, setting 0x4. 0xd matches but 0x9 and 0xb do not,
            // so just the status color is reapplied and the texts keep their old values.
            if ((dirtyFlags & 0xdL) != 0 && request != null) {
                // read request.statusColor
                requestStatusColor = request.getStatusColor();
            }
            if ((dirtyFlags & 0xbL) != 0 && request != null) {
                // read request.date
                requestDate = request.getDate();
            }
        }

        if ((dirtyFlags & 0x9L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.contractAddress, requestAddress);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.requestComment, requestCommentData);
            // The comment container receives the same comment string as the comment text, on the
            // same 0x9 path, so its state follows each whole-object change or full refresh.
            ru.dordedor.domofon.prodomofon.ui.universalRVAdapter.RealmRVBindingAdapter.hideIfNull(this.requestCommentContainer, requestCommentData);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.requestDescription, requestDesc);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.requestNumber, requestNumberText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.requestStatus, requestStatusName);
        }
        if ((dirtyFlags & 0xbL) != 0) {
            // The date text is refreshed for a date change (0x2), a whole-object change or a full
            // refresh.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.requestDate, requestDate);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // With a null view model requestStatusColor is 0, and that 0 is still passed to
            // setTextColor.
            BindingConversions.setTextColor(this.requestStatus, requestStatusColor);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
