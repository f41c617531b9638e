/*
 * Holds the bindings of the three included auth forms (phone, code and SMS) as final fields, and
 * registers each with setContainedBinding so the library treats it as a child of this binding for
 * rebinds.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class FragmentFirstLoginBinding extends ViewDataBinding {
  @NonNull
  public final CodeAuthFormBinding codeForm;

  @NonNull
  public final PhoneAuthFormBinding phoneForm;

  @NonNull
  public final SmsAuthFormBinding smsForm;

  protected FragmentFirstLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CodeAuthFormBinding codeForm, PhoneAuthFormBinding phoneForm, SmsAuthFormBinding smsForm) {
    super(_bindingComponent, _root, _localFieldCount);
    this.codeForm = codeForm;
    setContainedBinding(this.codeForm);
    this.phoneForm = phoneForm;
    setContainedBinding(this.phoneForm);
    this.smsForm = smsForm;
    setContainedBinding(this.smsForm);
  }
}
