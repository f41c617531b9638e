package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Base binding of an entrance row of the admin BLE screen.
 */
public abstract class EntranceInfoItemBinding extends ViewDataBinding {
  protected EntranceInfoItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
