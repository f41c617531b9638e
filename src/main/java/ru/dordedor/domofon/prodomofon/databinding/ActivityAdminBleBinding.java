/*
 * Abstract data binding for the admin BLE layout that exposes its toolbar;
 * ActivityAdminBleBindingImpl maps the views and passes the toolbar to this constructor.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

/**
 * Base binding of the admin BLE screen: its toolbar.
 */
public abstract class ActivityAdminBleBinding extends ViewDataBinding {
  @NonNull
  public final Toolbar toolbar;

  protected ActivityAdminBleBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
  }
}
