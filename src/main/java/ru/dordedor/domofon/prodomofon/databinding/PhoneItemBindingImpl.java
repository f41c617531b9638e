/*
 * Binds a Phone row layout to a Phone and a nullable Boolean edit flag, turning them into the
 * number text, the switch's checked state and the visibility of icGear, phoneCheckbox, phoneSwitch
 * and switchView. Each setter stores its value, sets a dirty bit (0x1 phone, 0x2 edit flag, 0x4
 * full refresh from invalidateAll) and requests a rebind. executeBindings then takes and clears
 * those bits under the object lock and recomputes only the views whose inputs changed. No
 * observable fields are registered, so updates arrive only through the setters or setVariable.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import dev.zero.application.network.models.Phone;
import dev.zero.io.BindingConversions;

public class PhoneItemBindingImpl extends PhoneItemBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;

    public PhoneItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private PhoneItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable local fields, so onFieldChange has nothing to handle. Slots
        // are cast in the parent constructor's parameter order: 3 icGear, 1 phoneCheckbox, 0
        // phoneContent, 2 phoneNumberTv, 4 phoneSwitch, 5 switchView.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (androidx.appcompat.widget.AppCompatCheckBox) bindings[1]
            , (android.widget.RelativeLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.SwitchCompat) bindings[4]
            , (android.view.View) bindings[5]
            );
        this.icGear.setTag(null);
        this.phoneCheckbox.setTag(null);
        this.phoneContent.setTag(null);
        this.phoneNumberTv.setTag(null);
        this.phoneSwitch.setTag(null);
        this.switchView.setTag(null);
        setRootTag(root);
        // Setting 0x4 here makes the first pass fill every view even if setPhone and
        // setEnableToEdit are never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment is enough because 0x4 alone passes both masks tested later, 0x7
                // and 0x5, so earlier pending bits add nothing.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // mDirtyFlags starts as all ones and only executeBindings clears it, so this is true
            // from construction until the first pass runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 24 and 13 are the ids the setters pass to notifyPropertyChanged. Any other id changes
     * nothing and returns false. A value of the wrong type throws ClassCastException at the cast.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (24 == variableId) {
            setPhone((Phone) variable);
        }
        else if (13 == variableId) {
            setEnableToEdit((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPhone(@Nullable Phone Phone) {
        this.mPhone = Phone;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }
    public void setEnableToEdit(@Nullable Boolean EnableToEdit) {
        // Only 0x2 is set, so the next pass recomputes gear and switch visibility but skips the
        // text, checkbox, checked state and switchView writes, which need 0x5.
        this.mEnableToEdit = EnableToEdit;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // The bits are copied and zeroed in one locked step, so a setter running meanwhile leaves
        // its bit for the next pass instead of losing it.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        dev.zero.application.network.models.Phone phone = mPhone;
        java.lang.Boolean enableToEdit = mEnableToEdit;
        java.lang.String phoneNumber = null;
        boolean phoneCheckboxVisibility = false;
        boolean phoneSipUnsupported = false;
        boolean phoneSwitchChecked = false;
        boolean phoneHideCheckBox = false;
        boolean iconGearAllowed = false;
        boolean switchLayoutVisibility = false;
        boolean enableToEditNotNull = false;
        boolean switchAllowed = false;
        boolean enableToEditBoolean = false;
        boolean switchVisibility = false;
        boolean iconGearVisibility = false;

        // Phone-only values (number, checkbox visibility, SIP support) are read under 0x5, but
        // showCheckBox and sipEnabled are read on any change because both visibility rules need
        // them. A null phone leaves every read false, so phoneSipUnsupported and phoneHideCheckBox
        // both become true.
        if ((dirtyFlags & 0x7L) != 0) {
            if ((dirtyFlags & 0x5L) != 0) {
                boolean phoneSipSupported = false;
                if (phone != null) {
                    // read phone.number
                    phoneNumber = phone.getNumber();
                    // read phone.showCheckBox
                    phoneCheckboxVisibility = phone.isShowCheckBox();
                    // read phone.sipSupported
                    phoneSipSupported = phone.isSipSupported();
                }
                // read !phone.sipSupported
                phoneSipUnsupported = !phoneSipSupported;
                if(phoneSipUnsupported) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }

            boolean phoneShowCheckBox = false;
            if (phone != null) {
                // read phone.showCheckBox
                phoneShowCheckBox = phone.isShowCheckBox();
                // read phone.sipEnabled
                phoneSwitchChecked = phone.isSipEnabled();
            }
            if(phoneSwitchChecked) {
                    dirtyFlags |= 0x400L;
            }
            else {
                    dirtyFlags |= 0x200L;
            }
            // read !phone.showCheckBox
            phoneHideCheckBox = !phoneShowCheckBox;
            if(phoneHideCheckBox) {
                    dirtyFlags |= 0x40L;
            }
            else {
                    dirtyFlags |= 0x20L;
            }
        }

        if((dirtyFlags & 0x7L) != 0) {
            // read phone.sipEnabled ? !phone.showCheckBox : false
            iconGearAllowed = phoneSwitchChecked ? phoneHideCheckBox : false;
            if(iconGearAllowed) {
                    dirtyFlags |= 0x100L;
            }
            else {
                    dirtyFlags |= 0x80L;
            }
        }

        // switchView shows only when SIP is unsupported and the checkbox is hidden. Example: a
        // null phone gives both, so switchView is visible.
        if((dirtyFlags & 0x5L) != 0 && phoneSipUnsupported) {
            // read !phone.sipSupported ? !phone.showCheckBox : false
            switchLayoutVisibility = phoneHideCheckBox;
        }

        if((dirtyFlags & 0x40L) != 0) {
            // read enableToEdit != null
            enableToEditNotNull = (enableToEdit) != (null);
        }

        if((dirtyFlags & 0x7L) != 0) {
            // read !phone.showCheckBox ? enableToEdit != null : false
            switchAllowed = phoneHideCheckBox ? enableToEditNotNull : false;
            if(switchAllowed) {
                    dirtyFlags |= 0x4000L;
            }
            else {
                    dirtyFlags |= 0x2000L;
            }
        }
        if((dirtyFlags & 0x4100L) != 0) {
            if((dirtyFlags & 0x4000L) != 0) {

                    // read enableToEdit ? true : false
                    enableToEditBoolean = ViewDataBinding.safeUnbox(enableToEdit);
            }
            if((dirtyFlags & 0x100L) != 0) {

                // read enableToEdit != null
                enableToEditNotNull = (enableToEdit) != (null);
            }
        }

        // The result is iconGearVisibility = sipEnabled && !showCheckBox && enableToEdit == TRUE,
        // and switchVisibility = !showCheckBox && enableToEdit == TRUE. Example: sipEnabled true,
        // showCheckBox false, enableToEdit TRUE shows both. Setting showCheckBox true, or passing
        // a null flag, hides both.
        if((dirtyFlags & 0x7L) != 0) {
            if(!iconGearAllowed) {
                    enableToEditNotNull = false;
            }
            switchVisibility = switchAllowed ? enableToEditBoolean : false;
            if(enableToEditNotNull) {
                    dirtyFlags |= 0x10L;
            }
            else {
                    dirtyFlags |= 0x8L;
            }
        }
        else {
            enableToEditNotNull = false;
        }

        if((dirtyFlags & 0x10L) != 0) {

                // read enableToEdit ? true : false
                enableToEditBoolean = ViewDataBinding.safeUnbox(enableToEdit);
        }
        if((dirtyFlags & 0x7L) != 0 && enableToEditNotNull) {
            iconGearVisibility = enableToEditBoolean;
        }
        // batch finished
        if ((dirtyFlags & 0x7L) != 0) {
            this.icGear.setVisibility(BindingConversions.convertBooleanToVisibility(iconGearVisibility));
            this.phoneSwitch.setVisibility(BindingConversions.convertBooleanToVisibility(switchVisibility));
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.phoneCheckbox.setVisibility(BindingConversions.convertBooleanToVisibility(phoneCheckboxVisibility));
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.phoneNumberTv, phoneNumber);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.phoneSwitch, phoneSwitchChecked);
            this.switchView.setVisibility(BindingConversions.convertBooleanToVisibility(switchLayoutVisibility));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
