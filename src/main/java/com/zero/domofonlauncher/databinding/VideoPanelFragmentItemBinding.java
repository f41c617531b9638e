/*
 * Binds a video panel item layout that has an image and a name label. It either inflates the
 * layout through inflate or wraps an existing view with bind. Both routes check the two children
 * and fail on the first missing one.
 */
package com.zero.domofonlauncher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.zero.domofonlauncher.R;

public final class VideoPanelFragmentItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView panelNameTextView;

  private VideoPanelFragmentItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageView, @NonNull TextView panelNameTextView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.panelNameTextView = panelNameTextView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoPanelFragmentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the item root. When attachToParent is true,
    // the parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.video_panel_fragment_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoPanelFragmentItemBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // If imageView is missing, panelNameTextView is never searched and the message names
    // imageView.
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.panelNameTextView;
      TextView panelNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (panelNameTextView == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast with ClassCastException.
      return new VideoPanelFragmentItemBinding((ConstraintLayout) rootView, imageView,
          panelNameTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
