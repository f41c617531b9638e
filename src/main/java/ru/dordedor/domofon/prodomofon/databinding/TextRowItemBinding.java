/*
 * Holds typed references to the root and the single text view of the text_row_item layout. inflate
 * always inflates detached, adds the root to the parent itself if asked, and then delegates to
 * bind. bind looks up the child and throws if it is absent, so a returned binding always has both
 * views.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import ru.dordedor.domofon.prodomofon.R;

public final class TextRowItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView addressTitleTextView;

  private TextRowItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView addressTitleTextView) {
    this.rootView = rootView;
    this.addressTitleTextView = addressTitleTextView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextRowItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and attaching explicitly keeps one code path for both cases. When
    // attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.text_row_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextRowItemBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets a failed lookup break out with id still holding the ID that was not
    // found, which is then used in the error message.
    missingId: {
      id = 2131361888;
      TextView addressTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (addressTitleTextView == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout, and any other root type throws
      // ClassCastException.
      return new TextRowItemBinding((ConstraintLayout) rootView, addressTitleTextView);
    }
    // Converts the numeric ID into its resource name, so the exception names the missing view
    // instead of printing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
