/*
 * Base binding with no view fields; it only forwards the component, root and field count to
 * ViewDataBinding.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class FragmentNewContractBinding extends ViewDataBinding {
  protected FragmentNewContractBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
