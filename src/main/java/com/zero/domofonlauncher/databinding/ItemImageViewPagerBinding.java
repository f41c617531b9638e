/*
 * Binds one item_image_view_pager view. inflate creates the view and adds it to a parent only when
 * asked. The constructor then finds the two image views and the BlurView under the FrameLayout
 * root and keeps them in final fields.
 */
package com.zero.domofonlauncher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.zero.domofonlauncher.R;

import eightbitlab.com.blurview.BlurView;

/**
 * Holds one slide: the blurred background image and the image in front.
 */
public final class ItemImageViewPagerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;
  @NonNull
  public final AppCompatImageView backgroundImageView, imageView;
  @NonNull
  public final BlurView blurView;

  private ItemImageViewPagerBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    backgroundImageView = rootView.findViewById(R.id.backgroundImageView);
    imageView = rootView.findViewById(R.id.imageView);
    blurView = rootView.findViewById(R.id.blurView);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImageViewPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the root take layout parameters suited to the
    // parent's type without being added to it. The view is added by hand below, only when
    // attachToParent is true; true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_image_view_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new ItemImageViewPagerBinding((FrameLayout) root);
  }
}
