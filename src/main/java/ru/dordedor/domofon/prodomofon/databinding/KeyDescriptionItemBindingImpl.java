/*
 * Fills a key row from a KeysVM: number text and colour, comment, status icon and whether the
 * checkbox shows. setModel registers the model for change notifications and sets bit 0x1. A
 * notification counts only for the whole object (field id 0), so a whole-object change refreshes
 * the row but single-property notifications do not. executeBindings then reads the model's key and
 * derived values and pushes them into all five views at once.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import dev.zero.application.network.models.Key;
import dev.zero.io.BindingConversions;

import ru.dordedor.domofon.prodomofon.ui.viewmodel.KeysVM;

public class KeyDescriptionItemBindingImpl extends KeyDescriptionItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Bit 0x1 means a new or notified model and bit 0x2 a full invalidation. Either one refreshes
     * every view.
     */
    private long mDirtyFlags = -1L;

    public KeyDescriptionItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // With no id map, all five views are found by their binding tags, including the root
        // keyContent at index 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private KeyDescriptionItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (AppCompatCheckBox) bindings[1]
                , (AppCompatTextView) bindings[4]
                , (RelativeLayout) bindings[0]
                , (AppCompatTextView) bindings[3]
                , (AppCompatImageView) bindings[2]
        );
        this.keyCheckbox.setTag(null);
        this.keyCommentTv.setTag(null);
        this.keyContent.setTag(null);
        this.keyNumberTv.setTag(null);
        this.keyStatusImage.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 20 is the "model" variable id
        if (20 == variableId) {
            setModel((KeysVM) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setModel(@Nullable KeysVM Model) {
        // Moves the listener from the previous model to this one, so later notifications from the
        // old model are ignored.
        updateRegistration(0, Model);
        this.mModel = Model;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeModel((KeysVM) object, fieldId);
        }
        return false;
    }

    /**
     * Any field id other than 0 returns false, so it sets no dirty bit and requests no rebind.
     */
    private boolean onChangeModel(KeysVM Model, int fieldId) {
        // whole object
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Flags are read and reset together under the lock, so bits set during this pass
            // trigger another pass instead of being dropped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field
        KeysVM Model = mModel;
        if ((dirtyFlags & 0x3L) != 0) {
            Key modelData2 = null;
            int modelKeyTextColor = 0;
            boolean modelKeyCheckBoxVisibiliti = false;
            String modelData2Comment = null;
            String modelData2Number = null;
            int modelKeyStatusIcon = 0;

            // The key, text colour and status icon come from the model. The checkbox flag, comment
            // and number come from the key it returns.
            if (Model != null) {
                // read Model.data2
                modelData2 = Model.getKey();
                // read Model.keyTextColor
                modelKeyTextColor = Model.getKeyTextColor();
                // read Model.keyStatusIcon
                modelKeyStatusIcon = Model.getKeyStatusIcon();
            }

            // With a null model every default stays: flag false, null texts, colour 0 and icon 0,
            // all still passed to the setters. With a model but no key, only the checkbox flag,
            // comment and number keep their defaults.
            if (modelData2 != null) {
                // read Model.data2.showCheckBox
                modelKeyCheckBoxVisibiliti = modelData2.isShowCheckBox();
                // read Model.data2.comment
                modelData2Comment = modelData2.getComment();
                // read Model.data2.number
                modelData2Number = modelData2.getNumber();
            }

            // setters
            this.keyCheckbox.setVisibility(BindingConversions.convertBooleanToVisibility(modelKeyCheckBoxVisibiliti));
            TextViewBindingAdapter.setText(this.keyCommentTv, modelData2Comment);
            TextViewBindingAdapter.setText(this.keyNumberTv, modelData2Number);
            BindingConversions.setTextColor(this.keyNumberTv, modelKeyTextColor);
            BindingConversions.setImageViewResource(this.keyStatusImage, modelKeyStatusIcon);
        }
    }
}
