/*
 * Shows one KeyShop on a card of text views. At construction the layout's views are mapped into a
 * five-slot array and passed to KeyShopItemBinding. setShop stores the shop and marks it dirty,
 * and executeBindings later writes the shop's address, work time and a formatted name-and-distance
 * line into three text views. A dirty mask, read and written under the instance lock, records what
 * setShop, invalidateAll and executeBindings still owe the views. The constructor ends with
 * invalidateAll, so the first rebind updates the text even before any shop is set.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import dev.zero.application.network.models.KeyShop;
import ru.dordedor.domofon.prodomofon.BR;

public class KeyShopItemBindingImpl extends KeyShopItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The one view with an ID but no expression goes to slot 4, which the constructor passes
        // on as the fifth text view; slots 0 to 3 are filled by mapBindings without an entry in
        // this table.
        sViewsWithIds.put(2131362798, 4);
    }

    public KeyShopItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 5 must be the highest slot plus one, because the private constructor reads
        // bindings[4].
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private KeyShopItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.cardview.widget.CardView) bindings[0]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        // The bound views' tags are cleared to null here, and setRootTag then records this binding
        // on the root.
        this.contractCard.setTag(null);
        this.shopAddressTv.setTag(null);
        this.shopNameTv.setTag(null);
        this.shopWorkTimeTv.setTag(null);
        setRootTag(root);
        // This schedules the first bind, so the views show the shop values (or empty text) without
        // waiting for a setter.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the invalidate-all bit; it is no variable's bit, but it passes the 0x3
                // test in executeBindings, so a full invalidation refreshes all three text views.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts, including the all-ones starting value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the shop variable is accepted; for any other ID nothing changes and false is
        // returned, so the caller can tell that this layout does not use that variable.
        if (BR.shop == variableId) {
            setShop((KeyShop) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setShop(@Nullable KeyShop Shop) {
        this.mShop = Shop;
        synchronized(this) {
            // Flag 0x1 marks the shop as changed; notifyPropertyChanged informs listeners on this
            // binding, and requestRebind schedules executeBindings rather than touching the views
            // here.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.shop);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing the mask under the lock means a change that arrives while the
            // views are being written sets new bits for the next pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults apply when shop is null: address and work time stay null and so show as
        // empty text, and the name line is formatted from a null name and a distance of 0.
        float shopDistance = 0f;
        java.lang.String shopAddress = null;
        java.lang.String shopName = null;
        java.lang.String shopWorkTime = null;
        java.lang.String shopNameTvJavaLangStringContractNameShopDistance = null;
        dev.zero.application.network.models.KeyShop shop = mShop;

        // 0x3 joins the shop bit and the invalidate-all bit; either one is enough to reread every
        // shop field.
        if ((dirtyFlags & 0x3L) != 0) {



                if (shop != null) {
                    // read shop.distance
                    shopDistance = shop.getDistance();
                    // read shop.worktime
                    shopWorkTime = shop.getWorktime();
                    // read shop.name
                    shopName = shop.getName();
                    // read shop.address
                    shopAddress = shop.getAddress();
                }


                // shop name and distance formatted through a string resource
                shopNameTvJavaLangStringContractNameShopDistance = shopNameTv.getResources().getString(2132017720, shopName, shopDistance);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.shopAddressTv, shopAddress);
            // The name view gets the formatted line, not the raw name.
            TextViewBindingAdapter.setText(this.shopNameTv, shopNameTvJavaLangStringContractNameShopDistance);
            TextViewBindingAdapter.setText(this.shopWorkTimeTv, shopWorkTime);
        }
    }
    /**
     * Starts as all ones so that hasPendingBindings is true until the constructor's invalidateAll
     * narrows the mask to 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): shop
        flag 1 (0x2L): null
    flag mapping end*/
}
