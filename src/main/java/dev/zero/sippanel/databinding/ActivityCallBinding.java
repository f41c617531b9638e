/*
 * Gives typed access to the views of the activity_call layout. inflate builds the view tree and
 * hands it to bind, which looks up each required child by id in a fixed order. Only when every
 * lookup succeeds does it call the private constructor, so each public field of a returned binding
 * refers to a real view. A missing view stops the lookups and throws a NullPointerException naming
 * the first absent id.
 */
package dev.zero.sippanel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.lucemanb.zoomable.ZoomableTextureView;

import dev.zero.application.ClickableFrameLayout;
import dev.zero.sippanel.R;

public final class ActivityCallBinding {
  /**
   * Same object as parentView; bind takes it as the root instead of looking it up by id.
   */
  private final ConstraintLayout rootView;

  public final ZoomableTextureView decodeTextureView;

  public final AppCompatImageButton ibLeftSlide;

  public final AppCompatImageButton ibRightSlide;

  public final ClickableFrameLayout imagesContainer;

  public final AppCompatImageView ivAcceptCall;

  public final AppCompatImageView ivBackground;

  public final AppCompatImageView ivBanner;

  public final AppCompatImageView ivBeginVideo;

  public final AppCompatImageView ivOpenDoor;

  public final AppCompatImageView ivRejectCall;

  public final AppCompatImageView ivSpeaker;

  public final LinearLayout llButtons;

  public final ConstraintLayout parentView;

  public final AppCompatTextView tvAddress;

  public final ClickableFrameLayout videoContainer;

  public final ViewPager vpPhotos;

  public final WebView webView;

  public final WebView wvContainer;

  /**
   * Private, so bind is the only way to obtain a binding, and every argument has already passed
   * its null check there.
   */
  private ActivityCallBinding(ConstraintLayout rootView, ZoomableTextureView decodeTextureView,
      AppCompatImageButton ibLeftSlide, AppCompatImageButton ibRightSlide,
      ClickableFrameLayout imagesContainer, AppCompatImageView ivAcceptCall,
      AppCompatImageView ivBackground, AppCompatImageView ivBanner, AppCompatImageView ivBeginVideo,
      AppCompatImageView ivOpenDoor, AppCompatImageView ivRejectCall, AppCompatImageView ivSpeaker,
      LinearLayout llButtons, ConstraintLayout parentView, AppCompatTextView tvAddress,
      ClickableFrameLayout videoContainer, ViewPager vpPhotos, WebView webView,
      WebView wvContainer) {
    this.rootView = rootView;
    this.decodeTextureView = decodeTextureView;
    this.ibLeftSlide = ibLeftSlide;
    this.ibRightSlide = ibRightSlide;
    this.imagesContainer = imagesContainer;
    this.ivAcceptCall = ivAcceptCall;
    this.ivBackground = ivBackground;
    this.ivBanner = ivBanner;
    this.ivBeginVideo = ivBeginVideo;
    this.ivOpenDoor = ivOpenDoor;
    this.ivRejectCall = ivRejectCall;
    this.ivSpeaker = ivSpeaker;
    this.llButtons = llButtons;
    this.parentView = parentView;
    this.tvAddress = tvAddress;
    this.videoContainer = videoContainer;
    this.vpPhotos = vpPhotos;
    this.webView = webView;
    this.wvContainer = wvContainer;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, the inflater has no parent to build layout params for the root view.
   */
  public static ActivityCallBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since addView is called on it.
   */
  public static ActivityCallBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed only so layout params fit it; attaching separately keeps the inflated
    // root, not the parent, as the view that is bound.
    View root = inflater.inflate(R.layout.activity_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityCallBinding bind(View rootView) {
    // Holds the id being searched, so after a break it names the view that was not found.
    int id;
    // Any break leaves this block early, skipping construction and reaching the throw below.
    missingId: {
      id = R.id.decodeTextureView;
      // The result type is taken from the variable, so a view with this id but another class
      // throws ClassCastException here, not the missing-view error.
      ZoomableTextureView decodeTextureView = ViewBindings.findChildViewById(rootView, id);
      if (decodeTextureView == null) {
        break missingId;
      }

      id = R.id.ibLeftSlide;
      AppCompatImageButton ibLeftSlide = ViewBindings.findChildViewById(rootView, id);
      if (ibLeftSlide == null) {
        break missingId;
      }

      id = R.id.ibRightSlide;
      AppCompatImageButton ibRightSlide = ViewBindings.findChildViewById(rootView, id);
      if (ibRightSlide == null) {
        break missingId;
      }

      id = R.id.imagesContainer;
      ClickableFrameLayout imagesContainer = ViewBindings.findChildViewById(rootView, id);
      if (imagesContainer == null) {
        break missingId;
      }

      id = R.id.ivAcceptCall;
      AppCompatImageView ivAcceptCall = ViewBindings.findChildViewById(rootView, id);
      if (ivAcceptCall == null) {
        break missingId;
      }

      id = R.id.ivBackground;
      AppCompatImageView ivBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivBackground == null) {
        break missingId;
      }

      id = R.id.ivBanner;
      AppCompatImageView ivBanner = ViewBindings.findChildViewById(rootView, id);
      if (ivBanner == null) {
        break missingId;
      }

      id = R.id.ivBeginVideo;
      AppCompatImageView ivBeginVideo = ViewBindings.findChildViewById(rootView, id);
      if (ivBeginVideo == null) {
        break missingId;
      }

      id = R.id.ivOpenDoor;
      AppCompatImageView ivOpenDoor = ViewBindings.findChildViewById(rootView, id);
      if (ivOpenDoor == null) {
        break missingId;
      }

      id = R.id.ivRejectCall;
      AppCompatImageView ivRejectCall = ViewBindings.findChildViewById(rootView, id);
      if (ivRejectCall == null) {
        break missingId;
      }

      id = R.id.ivSpeaker;
      AppCompatImageView ivSpeaker = ViewBindings.findChildViewById(rootView, id);
      if (ivSpeaker == null) {
        break missingId;
      }

      id = R.id.llButtons;
      LinearLayout llButtons = ViewBindings.findChildViewById(rootView, id);
      if (llButtons == null) {
        break missingId;
      }

      // The root itself fills parentView with no id lookup; a root that is not a ConstraintLayout
      // throws ClassCastException here, even though all earlier lookups succeeded.
      ConstraintLayout parentView = (ConstraintLayout) rootView;

      id = R.id.tvAddress;
      AppCompatTextView tvAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvAddress == null) {
        break missingId;
      }

      id = R.id.videoContainer;
      ClickableFrameLayout videoContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoContainer == null) {
        break missingId;
      }

      id = R.id.vpPhotos;
      ViewPager vpPhotos = ViewBindings.findChildViewById(rootView, id);
      if (vpPhotos == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.wvContainer;
      WebView wvContainer = ViewBindings.findChildViewById(rootView, id);
      if (wvContainer == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups returned non-null views.
      return new ActivityCallBinding((ConstraintLayout) rootView, decodeTextureView, ibLeftSlide,
          ibRightSlide, imagesContainer, ivAcceptCall, ivBackground, ivBanner, ivBeginVideo,
          ivOpenDoor, ivRejectCall, ivSpeaker, llButtons, parentView, tvAddress, videoContainer,
          vpPhotos, webView, wvContainer);
    }
    // For example, if ivBanner is absent the block breaks with id set to R.id.ivBanner, and
    // getResourceName returns its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
