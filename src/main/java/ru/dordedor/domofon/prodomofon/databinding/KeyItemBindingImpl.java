/*
 * Fills a key list item from a Key: checkbox visibility, number, comment and touch time. setKey
 * stores the key and sets bit 0x1, invalidateAll sets 0x2, and executeBindings copies the four
 * values into the views when either bit is set. The key is not registered for change
 * notifications, so edits to it appear only after setKey or invalidateAll is called again.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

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

import ru.dordedor.domofon.prodomofon.R;

public class KeyItemBindingImpl extends KeyItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // The content layout and status image have no binding tags and are found by id into slots
        // 5 and 6. They are exposed through the base fields but receive no data here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.key_content, 5);
        sViewsWithIds.put(R.id.key_status_image, 6);
    }

    private long mDirtyFlags = -1L;

    public KeyItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: the root keyContainer at 0, tagged views at 1 to 4, and the two id-mapped
        // views at 5 and 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private KeyItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (AppCompatCheckBox) bindings[1]
                , (AppCompatTextView) bindings[4]
                , (AppCompatTextView) bindings[3]
                , (LinearLayout) bindings[0]
                , (LinearLayout) bindings[5]
                , (AppCompatTextView) bindings[2]
                , (AppCompatImageView) bindings[6]
        );
        // Only the tagged views have their tags cleared. keyContent and keyStatusImage were found
        // by id and are left alone.
        this.keyCheckbox.setTag(null);
        this.keyCommentTouchUp.setTag(null);
        this.keyCommentTv.setTag(null);
        this.keyContainer.setTag(null);
        this.keyNumberTv.setTag(null);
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
        // 18 is the "key" variable id
        if (18 == variableId) {
            setKey((Key) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setKey(@Nullable Key Key) {
        this.mKey = Key;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    /**
     * The field count passed to the base class is 0, so no object is observed and there is nothing
     * to react to.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and resetting the flags in one locked step means a concurrent setKey is not lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field
        Key Key = mKey;

        if ((dirtyFlags & 0x3L) != 0) {
            boolean keyShowCheckBox = false;
            String keyComment = null;
            String keyTouchTime = null;
            String keyNumber = null;

            // With a null key the checkbox flag is false and all three texts are set to null, so
            // passing null to setKey clears the row.
            if (Key != null) {
                // read Key.showCheckBox
                keyShowCheckBox = Key.isShowCheckBox();
                // read Key.comment
                keyComment = Key.getComment();
                // read Key.touchTime
                keyTouchTime = Key.getTouchTime();
                // read Key.number
                keyNumber = Key.getNumber();
            }

            // setters
            this.keyCheckbox.setVisibility(BindingConversions.convertBooleanToVisibility(keyShowCheckBox));
            TextViewBindingAdapter.setText(this.keyCommentTouchUp, keyTouchTime);
            TextViewBindingAdapter.setText(this.keyCommentTv, keyComment);
            TextViewBindingAdapter.setText(this.keyNumberTv, keyNumber);
        }
    }
}
