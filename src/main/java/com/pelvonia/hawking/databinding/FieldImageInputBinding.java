/*
 * Wraps the field_image_input layout so callers reach its album, camera and remove buttons, its
 * image view and its barrier through typed final fields. Both inflate overloads create the layout
 * and pass its root to bind, which can also be called on a root inflated elsewhere. bind looks up
 * the five children in a fixed order and builds the instance only when all are found, so a
 * returned binding never holds a null view.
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

public final class FieldImageInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton albumButton;

  @NonNull
  public final Barrier barrier2;

  @NonNull
  public final ImageButton cameraButton;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageButton removeButton;

  private FieldImageInputBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton albumButton, @NonNull Barrier barrier2,
      @NonNull ImageButton cameraButton, @NonNull ImageView imageView,
      @NonNull ImageButton removeButton) {
    this.rootView = rootView;
    this.albumButton = albumButton;
    this.barrier2 = barrier2;
    this.cameraButton = cameraButton;
    this.imageView = imageView;
    this.removeButton = removeButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldImageInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldImageInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create layout params for the root; attaching
    // is done separately below, so attachToParent true with a null parent fails with
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.field_image_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldImageInputBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id just looked up, so a break leaves it naming the first missing view;
    // for example, with cameraButton absent the lookups stop after albumButton and barrier2
    // succeed, and id equals R.id.cameraButton.
    missingId: {
      id = R.id.albumButton;
      ImageButton albumButton = ViewBindings.findChildViewById(rootView, id);
      if (albumButton == null) {
        break missingId;
      }

      id = R.id.barrier2;
      Barrier barrier2 = ViewBindings.findChildViewById(rootView, id);
      if (barrier2 == null) {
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

      id = R.id.removeButton;
      ImageButton removeButton = ViewBindings.findChildViewById(rootView, id);
      if (removeButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new FieldImageInputBinding((ConstraintLayout) rootView, albumButton, barrier2,
          cameraButton, imageView, removeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
