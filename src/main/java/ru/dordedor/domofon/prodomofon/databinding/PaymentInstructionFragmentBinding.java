/*
 * Gives typed access to the views of the payment instruction layout, whose root is a
 * NestedScrollView. inflate builds the layout without attaching it, adds it to the parent if
 * asked, and hands the root to bind. bind looks up each required child by ID in a fixed order and
 * creates the instance only when all eleven are found. Otherwise it stops at the first ID it
 * cannot find and throws NullPointerException naming that resource, so a layout that drops or
 * renames one of these views fails at bind time.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import ru.dordedor.domofon.prodomofon.R;

public final class PaymentInstructionFragmentBinding {
  /**
   * Kept private and returned by getRoot, so callers get the scroll view as the screen's content.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Button bPayment;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final Barrier barrier2;

  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final Guideline guidelineTop;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final ImageView ivIcon2;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvMessage2;

  @NonNull
  public final TextView tvMessage3;

  /**
   * Private, so instances come only from bind, which passes no null views.
   */
  private PaymentInstructionFragmentBinding(@NonNull NestedScrollView rootView,
      @NonNull Button bPayment, @NonNull Barrier barrier, @NonNull Barrier barrier2,
      @NonNull Guideline guidelineEnd, @NonNull Guideline guidelineStart,
      @NonNull Guideline guidelineTop, @NonNull ImageView ivIcon, @NonNull ImageView ivIcon2,
      @NonNull TextView tvMessage, @NonNull TextView tvMessage2, @NonNull TextView tvMessage3) {
    this.rootView = rootView;
    this.bPayment = bPayment;
    this.barrier = barrier;
    this.barrier2 = barrier2;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.guidelineTop = guidelineTop;
    this.ivIcon = ivIcon;
    this.ivIcon2 = ivIcon2;
    this.tvMessage = tvMessage;
    this.tvMessage2 = tvMessage2;
    this.tvMessage3 = tvMessage3;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentInstructionFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout's own root rather than the parent,
    // which is what bind needs; adding the view afterwards gives the same attached result. parent
    // must not be null when attachToParent is true, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.payment_instruction_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentInstructionFragmentBinding bind(@NonNull View rootView) {
    // id is declared outside the labelled block so that after a break it still holds the ID whose
    // lookup failed, and the message below reports that ID.
    int id;
    // Each failed lookup breaks out of this block and skips the constructor call; reaching the
    // return means every view was found.
    missingId: {
      id = R.id.bPayment;
      // findChildViewById searches below the root for the ID; for example, a layout without
      // bPayment breaks here with id equal to R.id.bPayment, and no later view is looked up.
      Button bPayment = ViewBindings.findChildViewById(rootView, id);
      if (bPayment == null) {
        break missingId;
      }

      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.barrier2;
      Barrier barrier2 = ViewBindings.findChildViewById(rootView, id);
      if (barrier2 == null) {
        break missingId;
      }

      id = R.id.guidelineEnd;
      Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidelineEnd == null) {
        break missingId;
      }

      id = R.id.guidelineStart;
      Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineStart == null) {
        break missingId;
      }

      id = R.id.guidelineTop;
      Guideline guidelineTop = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTop == null) {
        break missingId;
      }

      id = R.id.ivIcon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.ivIcon2;
      ImageView ivIcon2 = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon2 == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvMessage2;
      TextView tvMessage2 = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage2 == null) {
        break missingId;
      }

      id = R.id.tvMessage3;
      TextView tvMessage3 = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage3 == null) {
        break missingId;
      }

      // The cast requires the root passed to bind to be a NestedScrollView; any other root type
      // throws ClassCastException here.
      return new PaymentInstructionFragmentBinding((NestedScrollView) rootView, bPayment, barrier,
          barrier2, guidelineEnd, guidelineStart, guidelineTop, ivIcon, ivIcon2, tvMessage,
          tvMessage2, tvMessage3);
    }
    // getResourceName turns the failing numeric ID into its readable package:type/name form for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
