/*
 * Binds a ServiceRequestVM to a request-description layout: the date, description and status-name
 * text, the status text color and whether remakeContainer is shown. The view model is registered
 * as observable local field 0, so its change callbacks set dirty bits 0x1 (whole object), 0x2
 * (date) and 0x4 (statusColor), alongside 0x8 from invalidateAll. executeBindings swaps those bits
 * out under the lock and refreshes only the views each bit affects.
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

public class RequestDescriptionBindingImpl extends RequestDescriptionBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // currInpLt and problem_et are found by id into slots 5 and 6 and take no bound value,
        // which is why the constructor does not reset their tags.
        sViewsWithIds.put(R.id.currInpLt, 5);
        sViewsWithIds.put(R.id.problem_et, 6);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView1;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView2;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView3;

    public RequestDescriptionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: 0 to 4 hold the root, the three text views and remakeContainer; 5 and 6
        // hold the views found by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private RequestDescriptionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the one observable local field, the ServiceRequestVM registered in setRequest.
        super(bindingComponent, root, 1
                , (com.google.android.material.textfield.TextInputLayout) bindings[5]
                , (android.widget.EditText) bindings[6]
                , (android.widget.LinearLayout) bindings[4]
        );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.appcompat.widget.AppCompatTextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (androidx.appcompat.widget.AppCompatTextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (androidx.appcompat.widget.AppCompatTextView) bindings[3];
        this.mboundView3.setTag(null);
        this.remakeContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 alone passes every mask tested later (0xf, 0x9, 0xb, 0xd), so it forces a full
            // refresh.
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
        // 27 is the id setRequest notifies. Other ids return false without changing anything.
        if (27 == variableId) {
            setRequest((ServiceRequestVM) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setRequest(@Nullable ServiceRequestVM Request) {
        // Ties local field 0 to the new view model, replacing any earlier registration on that
        // slot, so its property changes reach onFieldChange.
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
     * Maps the view model's change id to a dirty bit. A true return tells the base class this
     * binding is affected; unknown ids return false and set nothing.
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
        // The bits are taken and cleared together, so a change that lands during this pass keeps
        // its bit for the next one.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        ru.dordedor.domofon.prodomofon.ui.viewmodel.ServiceRequestVM request = mRequest;
        java.lang.String requestDesc = null;
        java.lang.String requestDate = null;
        java.lang.String requestStatusName = null;
        int requestStatusColor = 0;
        boolean remakeContainerVisible = false;

        if ((dirtyFlags & 0xfL) != 0) {
            // Under 0x9 the nested ServiceRequest is read. A null view model or null data leaves
            // the texts null and the status 0, which hides remakeContainer; only status 3 shows
            // it.
            if ((dirtyFlags & 0x9L) != 0) {
                ServiceRequest requestData = null;
                int requestStatus = 0;
                if (request != null) {
                    // read request.data
                    requestData = request.getServiceRequest();
                }

                if (requestData != null) {
                    // read request.data.statusName
                    requestStatusName = requestData.getStatusName();
                    // read request.data.desc
                    requestDesc = requestData.getDesc();
                    // read request.data.status
                    requestStatus = requestData.getStatus();
                }

                // read (request.data.status) == (3)
                remakeContainerVisible = (requestStatus) == (3);
            }
            // statusColor and date come from the view model itself, so each is reread only for its
            // own bit, a whole-object change or a full refresh. Example: a date change sets 0x2,
            // which passes 0xb but not 0x9 or 0xd, so only mboundView1 is rewritten.
            if ((dirtyFlags & 0xdL) != 0 && request != null) {
                // read request.statusColor
                requestStatusColor = request.getStatusColor();
            }
            if ((dirtyFlags & 0xbL) != 0 && request != null) {
                // read request.date
                requestDate = request.getDate();
            }
        }

        if ((dirtyFlags & 0xbL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, requestDate);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, requestDesc);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, requestStatusName);
            this.remakeContainer.setVisibility(BindingConversions.convertBooleanToVisibility(remakeContainerVisible));
        }
        // The color goes to the status-name view. With a null view model it stays 0 and is still
        // applied.
        if ((dirtyFlags & 0xdL) != 0) {
            BindingConversions.setTextColor(this.mboundView3, requestStatusColor);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
