/*
 * Gives typed access to the views of the activity_video_archive layout. A caller either inflates
 * the layout through one of the inflate methods or hands an existing tree to bind, and both routes
 * end in bind. bind looks up each required child by resource ID in a fixed order and stops at the
 * first one that is absent, throwing with that resource's name. Only when every lookup succeeds
 * does the private constructor store the views in final fields, so a returned binding never holds
 * a null view. The root returned by getRoot is the same view that was passed to bind, cast to
 * ConstraintLayout.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatToggleButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBindings;

import com.alexvas.widget.TimelineView;
import com.lucemanb.zoomable.ZoomableTextureView;

import ru.dordedor.domofon.prodomofon.R;

/**
 * Instances are made only inside bind, because the constructor is private; every view reference is
 * final and stays fixed for the binding's lifetime.
 */
public final class ActivityVideoArchiveBinding {
  /**
   * Kept private and handed out through getRoot; it is the exact view passed to bind, not the
   * result of a lookup.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView addressText;

  @NonNull
  public final AppCompatImageButton calendarButton;

  @NonNull
  public final AppCompatImageButton cameraButton;

  @NonNull
  public final AppCompatButton dateTextView;

  @NonNull
  public final AppCompatImageButton decreaseButton;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final AppCompatImageButton increaseButton;

  @NonNull
  public final AppCompatButton instructionTextView;

  @NonNull
  public final AppCompatImageButton openDoorBtn;

  @NonNull
  public final AppCompatImageButton pauseButton;

  @NonNull
  public final AppCompatImageButton playButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayoutCompat speedLayout;

  @NonNull
  public final TimelineView timeline;

  @NonNull
  public final FrameLayout timelineFrameLayout;

  /**
   * A ConstraintLayout Group refers to other views by ID rather than holding them as children, so
   * it can change their visibility together.
   */
  @NonNull
  public final Group timelineGroup;

  @NonNull
  public final WebView webView;

  /**
   * The six toggle fields, x1 through x6, are found and stored the same way as the other views;
   * each must exist in the layout or bind fails.
   */
  @NonNull
  public final AppCompatToggleButton x1videoSpeedToggle;

  @NonNull
  public final AppCompatToggleButton x2videoSpeedToggle;

  @NonNull
  public final AppCompatToggleButton x3videoSpeedToggle;

  @NonNull
  public final AppCompatToggleButton x4videoSpeedToggle;

  @NonNull
  public final AppCompatToggleButton x5videoSpeedToggle;

  @NonNull
  public final AppCompatToggleButton x6videoSpeedToggle;

  @NonNull
  public final ZoomableTextureView zoomableTextureView;

  /**
   * Stores each argument without checking it; bind only calls this after every lookup has returned
   * a non-null view.
   */
  private ActivityVideoArchiveBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView addressText, @NonNull AppCompatImageButton calendarButton,
      @NonNull AppCompatImageButton cameraButton, @NonNull AppCompatButton dateTextView,
      @NonNull AppCompatImageButton decreaseButton, @NonNull AppCompatImageView imageView,
      @NonNull AppCompatImageButton increaseButton,
      @NonNull AppCompatButton instructionTextView, @NonNull AppCompatImageButton openDoorBtn,
      @NonNull AppCompatImageButton pauseButton, @NonNull AppCompatImageButton playButton,
      @NonNull ProgressBar progressBar, @NonNull LinearLayoutCompat speedLayout,
      @NonNull TimelineView timeline, @NonNull FrameLayout timelineFrameLayout,
      @NonNull Group timelineGroup, @NonNull WebView webView,
      @NonNull AppCompatToggleButton x1videoSpeedToggle,
      @NonNull AppCompatToggleButton x2videoSpeedToggle,
      @NonNull AppCompatToggleButton x3videoSpeedToggle,
      @NonNull AppCompatToggleButton x4videoSpeedToggle,
      @NonNull AppCompatToggleButton x5videoSpeedToggle,
      @NonNull AppCompatToggleButton x6videoSpeedToggle,
      @NonNull ZoomableTextureView zoomableTextureView) {
    this.rootView = rootView;
    this.addressText = addressText;
    this.calendarButton = calendarButton;
    this.cameraButton = cameraButton;
    this.dateTextView = dateTextView;
    this.decreaseButton = decreaseButton;
    this.imageView = imageView;
    this.increaseButton = increaseButton;
    this.instructionTextView = instructionTextView;
    this.openDoorBtn = openDoorBtn;
    this.pauseButton = pauseButton;
    this.playButton = playButton;
    this.progressBar = progressBar;
    this.speedLayout = speedLayout;
    this.timeline = timeline;
    this.timelineFrameLayout = timelineFrameLayout;
    this.timelineGroup = timelineGroup;
    this.webView = webView;
    this.x1videoSpeedToggle = x1videoSpeedToggle;
    this.x2videoSpeedToggle = x2videoSpeedToggle;
    this.x3videoSpeedToggle = x3videoSpeedToggle;
    this.x4videoSpeedToggle = x4videoSpeedToggle;
    this.x5videoSpeedToggle = x5videoSpeedToggle;
    this.x6videoSpeedToggle = x6videoSpeedToggle;
    this.zoomableTextureView = zoomableTextureView;
  }

  /**
   * Returns the top view of the inflated layout, the one a caller attaches to a window or parent.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attaching, so the root is created
   * without layout parameters from a parent.
   */
  @NonNull
  public static ActivityVideoArchiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoArchiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; the parent is passed only so LayoutInflater can build
    // layout parameters for the root, and attaching is done by hand just below.
    View root = inflater.inflate(R.layout.activity_video_archive, parent, false);
    // When attachToParent is true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookups in bind search only the root's own subtree, so they give the same result whether or
    // not the root was attached.
    return bind(root);
  }

  /**
   * Accepts a view tree that is already inflated; the root must be a ConstraintLayout and must
   * contain every required child, or this throws.
   */
  @NonNull
  public static ActivityVideoArchiveBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it still names the view that was
    // not found.
    int id;
    // Each failed lookup leaves this labeled block with break; only the path on which all lookups
    // succeed reaches the return at its end.
    missingId: {
      id = R.id.address_text;
      // findChildViewById searches the root's children and their descendants, not the root view
      // itself, and returns null when nothing matches.
      TextView addressText = ViewBindings.findChildViewById(rootView, id);
      if (addressText == null) {
        break missingId;
      }

      id = R.id.calendar_button;
      // For example, if calendar_button is absent, the break happens here with id still set to
      // R.id.calendar_button, so the error names that resource and the remaining views are never
      // searched for.
      AppCompatImageButton calendarButton = ViewBindings.findChildViewById(rootView, id);
      if (calendarButton == null) {
        break missingId;
      }

      id = R.id.camera_button;
      AppCompatImageButton cameraButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraButton == null) {
        break missingId;
      }

      id = R.id.date_text_view;
      AppCompatButton dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.decrease_button;
      AppCompatImageButton decreaseButton = ViewBindings.findChildViewById(rootView, id);
      if (decreaseButton == null) {
        break missingId;
      }

      id = R.id.imageView;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.increase_button;
      AppCompatImageButton increaseButton = ViewBindings.findChildViewById(rootView, id);
      if (increaseButton == null) {
        break missingId;
      }

      id = R.id.instruction_text_view;
      AppCompatButton instructionTextView = ViewBindings.findChildViewById(rootView, id);
      if (instructionTextView == null) {
        break missingId;
      }

      id = R.id.open_door_btn;
      AppCompatImageButton openDoorBtn = ViewBindings.findChildViewById(rootView, id);
      if (openDoorBtn == null) {
        break missingId;
      }

      id = R.id.pause_button;
      AppCompatImageButton pauseButton = ViewBindings.findChildViewById(rootView, id);
      if (pauseButton == null) {
        break missingId;
      }

      id = R.id.play_button;
      AppCompatImageButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.speedLayout;
      LinearLayoutCompat speedLayout = ViewBindings.findChildViewById(rootView, id);
      if (speedLayout == null) {
        break missingId;
      }

      id = R.id.timeline;
      TimelineView timeline = ViewBindings.findChildViewById(rootView, id);
      if (timeline == null) {
        break missingId;
      }

      id = R.id.timelineFrameLayout;
      FrameLayout timelineFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (timelineFrameLayout == null) {
        break missingId;
      }

      id = R.id.timelineGroup;
      Group timelineGroup = ViewBindings.findChildViewById(rootView, id);
      if (timelineGroup == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.x1videoSpeedToggle;
      AppCompatToggleButton x1videoSpeedToggle = ViewBindings.findChildViewById(rootView, id);
      if (x1videoSpeedToggle == null) {
        break missingId;
      }

      id = R.id.x2videoSpeedToggle;
      AppCompatToggleButton x2videoSpeedToggle = ViewBindings.findChildViewById(rootView, id);
      if (x2videoSpeedToggle == null) {
        break missingId;
      }

      id = R.id.x3videoSpeedToggle;
      AppCompatToggleButton x3videoSpeedToggle = ViewBindings.findChildViewById(rootView, id);
      if (x3videoSpeedToggle == null) {
        break missingId;
      }

      id = R.id.x4videoSpeedToggle;
      AppCompatToggleButton x4videoSpeedToggle = ViewBindings.findChildViewById(rootView, id);
      if (x4videoSpeedToggle == null) {
        break missingId;
      }

      id = R.id.x5videoSpeedToggle;
      AppCompatToggleButton x5videoSpeedToggle = ViewBindings.findChildViewById(rootView, id);
      if (x5videoSpeedToggle == null) {
        break missingId;
      }

      id = R.id.x6videoSpeedToggle;
      AppCompatToggleButton x6videoSpeedToggle = ViewBindings.findChildViewById(rootView, id);
      if (x6videoSpeedToggle == null) {
        break missingId;
      }

      id = R.id.zoomableTextureView;
      ZoomableTextureView zoomableTextureView = ViewBindings.findChildViewById(rootView, id);
      if (zoomableTextureView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout here, so a root of another type makes bind fail with
      // ClassCastException even when all children were found.
      return new ActivityVideoArchiveBinding((ConstraintLayout) rootView, addressText,
          calendarButton, cameraButton, dateTextView, decreaseButton, imageView, increaseButton,
          instructionTextView, openDoorBtn, pauseButton, playButton, progressBar, speedLayout,
          timeline, timelineFrameLayout, timelineGroup, webView, x1videoSpeedToggle,
          x2videoSpeedToggle, x3videoSpeedToggle, x4videoSpeedToggle, x5videoSpeedToggle,
          x6videoSpeedToggle, zoomableTextureView);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name for the message;
    // an ID unknown to the resources would make this call throw instead.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException whose message names that view's
    // resource.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
