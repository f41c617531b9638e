/*
 * Concrete binding for vip_skin_item. The constructor collects the views into two slots and marks
 * the binding dirty. executeBindings only resets the dirty flags.
 */
package dev.zero.sippanel.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import dev.zero.sippanel.BR;
import dev.zero.sippanel.R;

public class VipSkinItemBindingImpl extends VipSkinItemBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // The image view goes to slot 1; slot 0 holds the root LinearLayout.
    sViewsWithIds.put(R.id.imageView, 1);
  }

  @NonNull
  private final LinearLayout mboundView0;

  /**
   * All bits set until invalidateAll in the constructor replaces them with 0x2.
   */
  private long mDirtyFlags = -1L;

  public VipSkinItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 2 is the number of view slots, matching indexes 0 and 1 above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private VipSkinItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero observed fields, which is why onFieldChange always returns false.
    super(bindingComponent, root, 0
        , (AppCompatImageView) bindings[1]
        );
    this.mboundView0 = (LinearLayout) bindings[0];
    // The root's layout tag is cleared first, so that setRootTag can then store this binding on
    // the root.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Locked because hasPendingBindings and executeBindings read and reset the same flags.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Any id other than 16 returns false, leaving the binding unchanged.
    if (BR.imgUrl == variableId) {
      setImgUrl((String) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setImgUrl(@Nullable String ImgUrl) {
    this.mImgUrl = ImgUrl;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
