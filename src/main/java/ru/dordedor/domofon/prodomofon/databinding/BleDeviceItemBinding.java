/*
 * Declares the data-binding class for a device row with a name, a distance and two buttons;
 * subclasses supply the four views, which are stored in final fields once the base class has the
 * binding component, root and observed-field count.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class BleDeviceItemBinding extends ViewDataBinding {
  @NonNull
  public final Button callibrateBtn;

  @NonNull
  public final TextView deviceDistance;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final Button openBtn;

  protected BleDeviceItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button callibrateBtn, TextView deviceDistance, TextView deviceName, Button openBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.callibrateBtn = callibrateBtn;
    this.deviceDistance = deviceDistance;
    this.deviceName = deviceName;
    this.openBtn = openBtn;
  }
}
