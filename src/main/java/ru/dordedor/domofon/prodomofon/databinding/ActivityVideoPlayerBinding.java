/*
 * Gives typed access to the two views of the activity_video_player layout. inflate creates the
 * tree without attaching it, adds it to a parent only when asked, and then calls bind. bind looks
 * up each child by ID and throws with the missing resource's name if either view is absent.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import ru.dordedor.domofon.prodomofon.R;

public final class ActivityVideoPlayerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton ibSaveVideo;

  @NonNull
  public final WebView webView;

  private ActivityVideoPlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton ibSaveVideo, @NonNull WebView webView) {
    this.rootView = rootView;
    this.ibSaveVideo = ibSaveVideo;
    this.webView = webView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_video_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoPlayerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ibSaveVideo;
      ImageButton ibSaveVideo = ViewBindings.findChildViewById(rootView, id);
      if (ibSaveVideo == null) {
        break missingId;
      }

      // This lookup uses a numeric resource ID literal rather than an R.id field; if no view
      // carries it, the error message shows whatever name the resources hold for that number.
      id = 2131362837;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Reached only when both views were found; the root must be a ConstraintLayout for this cast
      // to succeed.
      return new ActivityVideoPlayerBinding((ConstraintLayout) rootView, ibSaveVideo, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
