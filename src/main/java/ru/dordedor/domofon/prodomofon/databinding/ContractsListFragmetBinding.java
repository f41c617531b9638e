/*
 * View binding for the contracts list layout. inflate inflates the layout, and bind looks up the
 * swipe refresh layout and the recycler view under the FrameLayout root. bind is the only place
 * these views are found. It either returns a binding that holds both views or throws, so the
 * fields never hold null.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import ru.dordedor.domofon.prodomofon.R;

public final class ContractsListFragmetBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SwipeRefreshLayout contractRefreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  private ContractsListFragmetBinding(@NonNull FrameLayout rootView, @NonNull SwipeRefreshLayout contractRefreshLayout, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.contractRefreshLayout = contractRefreshLayout;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContractsListFragmetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContractsListFragmetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the parent still supplies layout params, then adds the
    // root itself when asked; passing true requires a non-null parent.
    View root = inflater.inflate(R.layout.contracts_list_fragmet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContractsListFragmetBinding bind(@NonNull View rootView) {
    int id;
    // id holds the id being looked up at each step, so breaking out of this block names the first
    // missing view, checked refresh layout first, then recycler view.
    missingId: {
      id = R.id.contractRefreshLayout;
      SwipeRefreshLayout contractRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (contractRefreshLayout == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new ContractsListFragmetBinding((FrameLayout) rootView, contractRefreshLayout, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resource name of the missing id, read before throwing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
