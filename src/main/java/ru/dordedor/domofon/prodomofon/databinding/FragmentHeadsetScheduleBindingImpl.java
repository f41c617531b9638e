/*
 * Fills the handset schedule binding from a three-slot array: the warning container in slot 1 and,
 * in slot 2, the schedule card view, which it wraps in its own ScheduleLayoutBinding through bind.
 * Every binding hook is empty or returns false, so nothing is rebound later.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import ru.dordedor.domofon.prodomofon.R;

/**
 * Binding of fragment_headset_schedule.xml: finds its views by id (no variables).
 */
public class FragmentHeadsetScheduleBindingImpl extends FragmentHeadsetScheduleBinding {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.saveWarnContainer, 1);
        sViewsWithIds.put(R.id.scheduleLayout, 2);
    }

    public FragmentHeadsetScheduleBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private FragmentHeadsetScheduleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.LinearLayout) bindings[1]
                , ScheduleLayoutBinding.bind((View) bindings[2])
        );
        // Clears the root's layout tag before setRootTag attaches this binding to it.
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
