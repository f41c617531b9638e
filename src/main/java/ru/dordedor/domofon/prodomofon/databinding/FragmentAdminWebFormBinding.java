/*
 * Inflates the admin web form layout, or wraps a view already inflated from it, and exposes its
 * cache toggle, progress bar, two buttons, URL field and web view as final fields. Both inflate
 * paths end in bind, which looks up each view by id and throws if any is absent, so a returned
 * binding always has every field set.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import ru.dordedor.domofon.prodomofon.R;

public final class FragmentAdminWebFormBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cacheToggle;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button reload;

  @NonNull
  public final Button submit;

  @NonNull
  public final EditText url;

  @NonNull
  public final WebView webView;

  private FragmentAdminWebFormBinding(@NonNull LinearLayout rootView, @NonNull CheckBox cacheToggle, @NonNull ProgressBar progressBar, @NonNull Button reload, @NonNull Button submit, @NonNull EditText url, @NonNull WebView webView) {
    this.rootView = rootView;
    this.cacheToggle = cacheToggle;
    this.progressBar = progressBar;
    this.reload = reload;
    this.submit = submit;
    this.url = url;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAdminWebFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAdminWebFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated unattached, so it takes layout parameters from parent when one
    // is given but is only added below; passing attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.fragment_admin_web_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAdminWebFormBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so breaking out of this block leaves id on the
    // first view that was not found, and the code after the block reports that one.
    missingId: {
      id = R.id.cacheToggle;
      CheckBox cacheToggle = ViewBindings.findChildViewById(rootView, id);
      if (cacheToggle == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.reload;
      Button reload = ViewBindings.findChildViewById(rootView, id);
      if (reload == null) {
        break missingId;
      }

      id = R.id.submit;
      Button submit = ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
        break missingId;
      }

      id = R.id.url;
      EditText url = ViewBindings.findChildViewById(rootView, id);
      if (url == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so binding a view of another type throws
      // ClassCastException.
      return new FragmentAdminWebFormBinding((LinearLayout) rootView, cacheToggle, progressBar, reload, submit, url, webView);
    }
    // getResourceName turns the id into its package, type and entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
