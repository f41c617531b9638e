/*
 * Abstract binding base for vip_skin_item. It keeps the image view found in the layout and the
 * imgUrl value that its subclass's setter writes.
 */
package dev.zero.sippanel.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

public abstract class VipSkinItemBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView imageView;

  /**
   * Written by VipSkinItemBindingImpl.setImgUrl; may be null.
   */
  protected String mImgUrl;

  protected VipSkinItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView imageView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
  }
}
