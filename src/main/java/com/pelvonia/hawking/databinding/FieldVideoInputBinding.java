/*
 * Inflates or wraps the field_video_input layout, exposing its ConstraintLayout root and six
 * children: three ImageButtons (albumButton, cameraButton, removeButton), two ImageViews
 * (imageView, ivPlayVideo) and a Barrier. Both inflate overloads end in bind. bind looks up the
 * children in the same order as the constructor's parameters and stops at the first one that is
 * absent. Callers get either a binding with all six references set or an exception naming exactly
 * one missing id.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class FieldVideoInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton albumButton;

  /**
   * A ConstraintLayout helper that lines up other views and draws nothing; bind still requires it
   * like the visible children.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final ImageButton cameraButton;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView ivPlayVideo;

  @NonNull
  public final ImageButton removeButton;

  private FieldVideoInputBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton albumButton, @NonNull Barrier barrier,
      @NonNull ImageButton cameraButton, @NonNull ImageView imageView,
      @NonNull ImageView ivPlayVideo, @NonNull ImageButton removeButton) {
    this.rootView = rootView;
    this.albumButton = albumButton;
    this.barrier = barrier;
    this.cameraButton = cameraButton;
    this.imageView = imageView;
    this.ivPlayVideo = ivPlayVideo;
    this.removeButton = removeButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldVideoInputBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldVideoInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view here. The addView below does when attachToParent is
    // true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.field_video_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldVideoInputBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be named in the error.
    int id;
    // Every lookup either continues or breaks with id set to itself, so the error names the first
    // absent view in lookup order. A layout lacking cameraButton and removeButton reports
    // cameraButton, because the later lookups never run.
    missingId: {
      id = R.id.albumButton;
      // The assignment casts the found view to ImageButton, so a view with this id of another
      // class throws ClassCastException instead of breaking out.
      ImageButton albumButton = ViewBindings.findChildViewById(rootView, id);
      if (albumButton == null) {
        break missingId;
      }

      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.cameraButton;
      ImageButton cameraButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraButton == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.ivPlayVideo;
      // ivPlayVideo is typed as ImageView, so any ImageView or subclass with this id passes.
      ImageView ivPlayVideo = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayVideo == null) {
        break missingId;
      }

      id = R.id.removeButton;
      ImageButton removeButton = ViewBindings.findChildViewById(rootView, id);
      if (removeButton == null) {
        break missingId;
      }

      // Reached only after all six lookups returned non-null; a root that is not a
      // ConstraintLayout makes the cast throw ClassCastException.
      return new FieldVideoInputBinding((ConstraintLayout) rootView, albumButton, barrier,
          cameraButton, imageView, ivPlayVideo, removeButton);
    }
    // getResourceName turns the saved integer id into its resource name, so the message names the
    // view readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
