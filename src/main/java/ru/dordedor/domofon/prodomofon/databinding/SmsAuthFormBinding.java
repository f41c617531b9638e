/*
 * Declares the views of a sign-in form: an SMS edit text, a send-again text, a sign-in button and
 * title, and the layouts around them. It declares no bindable variables and keeps only final view
 * references passed to the constructor.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

public abstract class SmsAuthFormBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout emailLoginForm;

  @NonNull
  public final CardView phoneForm;

  @NonNull
  public final TextView sendAgainTv;

  @NonNull
  public final MaterialButton signInButton;

  @NonNull
  public final TextView signInTitle;

  @NonNull
  public final AppCompatEditText smsEditText;

  @NonNull
  public final RelativeLayout smsFormLayer;

  /**
   * Each view reference is assigned once here from the subclass's arguments and cannot change
   * afterwards.
   */
  protected SmsAuthFormBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout emailLoginForm, CardView phoneForm, TextView sendAgainTv,
      MaterialButton signInButton, TextView signInTitle, AppCompatEditText smsEditText,
      RelativeLayout smsFormLayer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emailLoginForm = emailLoginForm;
    this.phoneForm = phoneForm;
    this.sendAgainTv = sendAgainTv;
    this.signInButton = signInButton;
    this.signInTitle = signInTitle;
    this.smsEditText = smsEditText;
    this.smsFormLayer = smsFormLayer;
  }

}
