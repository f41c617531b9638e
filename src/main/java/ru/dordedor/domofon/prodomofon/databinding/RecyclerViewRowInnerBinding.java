/*
 * Holds references to a clickable row container, an open-door image button and a panel-name text
 * view inside a FrameLayout row. It is built either by inflating the row layout or by binding to
 * an existing view.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBindings;

import ru.dordedor.domofon.prodomofon.R;

public final class RecyclerViewRowInnerBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout clickView;

  @NonNull
  public final AppCompatImageButton openDoorButton;

  @NonNull
  public final TextView panelNameTextView;

  private RecyclerViewRowInnerBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout clickView, @NonNull AppCompatImageButton openDoorButton,
      @NonNull TextView panelNameTextView) {
    this.rootView = rootView;
    this.clickView = clickView;
    this.openDoorButton = openDoorButton;
    this.panelNameTextView = panelNameTextView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerViewRowInnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and added afterwards. With attachToParent true, a
    // null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.recycler_view_row_inner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerViewRowInnerBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so when a lookup returns null and breaks out of the
    // labelled block, id still names the missing view.
    missingId: {
      id = R.id.clickView;
      LinearLayout clickView = ViewBindings.findChildViewById(rootView, id);
      if (clickView == null) {
        break missingId;
      }

      id = R.id.openDoorButton;
      AppCompatImageButton openDoorButton = ViewBindings.findChildViewById(rootView, id);
      if (openDoorButton == null) {
        break missingId;
      }

      id = R.id.panelNameTextView;
      TextView panelNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (panelNameTextView == null) {
        break missingId;
      }

      // rootView must itself be a FrameLayout, or the cast throws ClassCastException.
      return new RecyclerViewRowInnerBinding((FrameLayout) rootView, clickView, openDoorButton,
          panelNameTextView);
    }
    // getResourceName turns the numeric id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
