/*
 * Builds the first-login binding from a five-slot array in which view 1 contains three included
 * forms. It then forwards invalidation, pending checks, binding passes and the lifecycle owner to
 * those child bindings. This binding has no values of its own, so its own dirty flag only marks
 * that a pass is due.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.dordedor.domofon.prodomofon.R;

public class FragmentFirstLoginBindingImpl extends FragmentFirstLoginBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        // Marks slot 1 as the view holding the includes: the phone, code and SMS form layouts get
        // their bindings in slots 2, 3 and 4 of the array mapBindings returns.
        sIncludes.setIncludes(1,
            new String[] {"phone_auth_form", "code_auth_form", "sms_auth_form"},
            new int[] {2, 3, 4},
            new int[] {R.layout.phone_auth_form, R.layout.code_auth_form, R.layout.sms_auth_form});
        sViewsWithIds = null;
    }

    public FragmentFirstLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentFirstLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base constructor wants code, phone and SMS in that order, so slot 3 comes before
        // slot 2 here.
        super(bindingComponent, root, 3
            , (CodeAuthFormBinding) bindings[3]
            , (PhoneAuthFormBinding) bindings[2]
            , (SmsAuthFormBinding) bindings[4]
            );
        ((android.view.View) bindings[0]).setTag(null);
        ((android.view.View) bindings[1]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only bit 3, then invalidates each child, so the next pass rebinds the
                // children as well.
                mDirtyFlags = 0x8L;
        }
        phoneForm.invalidateAll();
        codeForm.invalidateAll();
        smsForm.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Reports pending work if this binding's flag is set or any child still has a pass due,
        // checked in phone, code, SMS order.
        return phoneForm.hasPendingBindings() || codeForm.hasPendingBindings()
                || smsForm.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        phoneForm.setLifecycleOwner(lifecycleOwner);
        codeForm.setLifecycleOwner(lifecycleOwner);
        smsForm.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        executeBindingsOn(phoneForm);
        executeBindingsOn(codeForm);
        executeBindingsOn(smsForm);
    }
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
