/*
 * Binds the multimedia layout without data binding: inflate creates the view tree and bind looks
 * up the list and the pull-to-refresh container under the root, failing fast if either is absent.
 * The root is kept private and returned by getRoot.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import ru.dordedor.domofon.prodomofon.R;

/**
 * Binding for fragment_multimedia: a FrameLayout root with the call list inside a pull-to-refresh.
 */
public final class FragmentMultimediaBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView rvMultimedia;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private FragmentMultimediaBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView rvMultimedia,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.rvMultimedia = rvMultimedia;
    this.swipeRefresh = swipeRefresh;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMultimediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so layout parameters can be made; attaching is done by addView
    // below, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_multimedia, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMultimediaBinding bind(@NonNull View rootView) {
    // id always holds the last id looked up, so when a lookup fails the exception names that view;
    // rvMultimedia is checked first, so if both are missing only it is reported.
    int id;
    missingId: {
      id = R.id.rvMultimedia;
      RecyclerView rvMultimedia = ViewBindings.findChildViewById(rootView, id);
      if (rvMultimedia == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the root is a FrameLayout.
      return new FragmentMultimediaBinding((FrameLayout) rootView, rvMultimedia, swipeRefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
