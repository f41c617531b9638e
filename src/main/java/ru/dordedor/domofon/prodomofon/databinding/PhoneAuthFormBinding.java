/*
 * Holds typed references to a sign-in form's views: a card with a text input layout, an edit text
 * and a sign-in button, a QR image with instruction text and a progress bar, two more login
 * buttons, and their containers. The constructor stores the views it is given and forwards the
 * component, root and observable-field count to ViewDataBinding. PhoneAuthFormBindingImpl maps the
 * layout and supplies the views. No bindable variables are declared.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

public abstract class PhoneAuthFormBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout emailLoginForm;

  @NonNull
  public final MaterialButton loginSmartphoneBtn;

  @NonNull
  public final MaterialButton loginVideoPanelBtn;

  @NonNull
  public final AppCompatEditText phoneEditText;

  @NonNull
  public final CardView phoneForm;

  @NonNull
  public final RelativeLayout phoneFormLayer;

  @NonNull
  public final TextInputLayout phoneInputLayout;

  @NonNull
  public final ProgressBar qrCodeProgress;

  @NonNull
  public final ImageView qrCodeView;

  @NonNull
  public final TextView qrInstructionText;

  @NonNull
  public final MaterialButton signInButton;

  @NonNull
  public final TextView signInTitle;

  /**
   * Views must arrive in this parameter order; PhoneAuthFormBindingImpl picks them from its slots,
   * and phoneFormLayer receives slot 0, the layout root.
   */
  protected PhoneAuthFormBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout emailLoginForm, MaterialButton loginSmartphoneBtn,
      MaterialButton loginVideoPanelBtn, AppCompatEditText phoneEditText, CardView phoneForm,
      RelativeLayout phoneFormLayer, TextInputLayout phoneInputLayout, ProgressBar qrCodeProgress,
      ImageView qrCodeView, TextView qrInstructionText, MaterialButton signInButton,
      TextView signInTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emailLoginForm = emailLoginForm;
    this.loginSmartphoneBtn = loginSmartphoneBtn;
    this.loginVideoPanelBtn = loginVideoPanelBtn;
    this.phoneEditText = phoneEditText;
    this.phoneForm = phoneForm;
    this.phoneFormLayer = phoneFormLayer;
    this.phoneInputLayout = phoneInputLayout;
    this.qrCodeProgress = qrCodeProgress;
    this.qrCodeView = qrCodeView;
    this.qrInstructionText = qrInstructionText;
    this.signInButton = signInButton;
    this.signInTitle = signInTitle;
  }
}
