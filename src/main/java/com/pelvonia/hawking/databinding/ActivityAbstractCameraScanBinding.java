/*
 * Holds typed references to the views of the activity_abstract_camera_scan layout: a
 * ConstraintLayout root, a FrameLayout placeholder, a dismiss ImageButton and a TextView. Both
 * inflate overloads create the layout and pass it to bind. bind looks up each required child by ID
 * and only then calls the private constructor, so a returned instance never has a null view field.
 * getRoot returns the same root that bind received.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class ActivityAbstractCameraScanBinding implements ViewBinding {
  /**
   * Kept private, so the root is reached only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flCameraPreviewPlaceholder;

  @NonNull
  public final ImageButton ivDismiss;

  @NonNull
  public final TextView tvCameraAccessUnavailable;

  private ActivityAbstractCameraScanBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flCameraPreviewPlaceholder, @NonNull ImageButton ivDismiss,
      @NonNull TextView tvCameraAccessUnavailable) {
    this.rootView = rootView;
    this.flCameraPreviewPlaceholder = flCameraPreviewPlaceholder;
    this.ivDismiss = ivDismiss;
    this.tvCameraAccessUnavailable = tvCameraAccessUnavailable;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAbstractCameraScanBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root gets no layout params from a parent and stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAbstractCameraScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, but attaching is always false here. The addView below
    // does the attaching instead, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_abstract_camera_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAbstractCameraScanBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores the ID before its lookup, so when a break leaves this block, id still names
    // the first missing view. For example, a layout lacking ivDismiss exits with id equal to
    // R.id.ivDismiss, and the message reports that resource name.
    missingId: {
      id = R.id.flCameraPreviewPlaceholder;
      FrameLayout flCameraPreviewPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (flCameraPreviewPlaceholder == null) {
        break missingId;
      }

      id = R.id.ivDismiss;
      ImageButton ivDismiss = ViewBindings.findChildViewById(rootView, id);
      if (ivDismiss == null) {
        break missingId;
      }

      id = R.id.tvCameraAccessUnavailable;
      TextView tvCameraAccessUnavailable = ViewBindings.findChildViewById(rootView, id);
      if (tvCameraAccessUnavailable == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new ActivityAbstractCameraScanBinding((ConstraintLayout) rootView,
          flCameraPreviewPlaceholder, ivDismiss, tvCameraAccessUnavailable);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
