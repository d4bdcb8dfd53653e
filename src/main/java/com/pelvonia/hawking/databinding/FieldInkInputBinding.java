/*
 * Wraps the field_ink_input layout, exposing a barrier, a nested ConstraintLayout, four image
 * buttons and a thumbnail image view as typed final fields. Both inflate overloads inflate the
 * layout and pass its root to bind, which can also take a root inflated elsewhere. bind looks up
 * all seven children in field order and throws NullPointerException naming the first missing id,
 * so a constructed binding holds only non-null views.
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

public final class FieldInkInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier barrier;

  /**
   * A ConstraintLayout found inside the root, distinct from rootView; getRoot returns the outer
   * one.
   */
  @NonNull
  public final ConstraintLayout clInkButtons;

  @NonNull
  public final ImageButton ibAlbumButton;

  @NonNull
  public final ImageButton ibCameraButton;

  @NonNull
  public final ImageButton ibInkButton;

  @NonNull
  public final ImageButton ibRemoveButton;

  @NonNull
  public final ImageView ivInkThumbnail;

  private FieldInkInputBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
      @NonNull ConstraintLayout clInkButtons, @NonNull ImageButton ibAlbumButton,
      @NonNull ImageButton ibCameraButton, @NonNull ImageButton ibInkButton,
      @NonNull ImageButton ibRemoveButton, @NonNull ImageView ivInkThumbnail) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.clInkButtons = clInkButtons;
    this.ibAlbumButton = ibAlbumButton;
    this.ibCameraButton = ibCameraButton;
    this.ibInkButton = ibInkButton;
    this.ibRemoveButton = ibRemoveButton;
    this.ivInkThumbnail = ivInkThumbnail;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldInkInputBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no parent-derived layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldInkInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params, while the false flag defers attaching
    // to the explicit addView below.
    View root = inflater.inflate(R.layout.field_ink_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldInkInputBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each step stores its id before the lookup, so the break leaves id set to the first view
      // not found; with ibInkButton missing, the first four lookups succeed and the error names
      // R.id.ibInkButton.
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.clInkButtons;
      ConstraintLayout clInkButtons = ViewBindings.findChildViewById(rootView, id);
      if (clInkButtons == null) {
        break missingId;
      }

      id = R.id.ibAlbumButton;
      ImageButton ibAlbumButton = ViewBindings.findChildViewById(rootView, id);
      if (ibAlbumButton == null) {
        break missingId;
      }

      id = R.id.ibCameraButton;
      ImageButton ibCameraButton = ViewBindings.findChildViewById(rootView, id);
      if (ibCameraButton == null) {
        break missingId;
      }

      id = R.id.ibInkButton;
      ImageButton ibInkButton = ViewBindings.findChildViewById(rootView, id);
      if (ibInkButton == null) {
        break missingId;
      }

      id = R.id.ibRemoveButton;
      ImageButton ibRemoveButton = ViewBindings.findChildViewById(rootView, id);
      if (ibRemoveButton == null) {
        break missingId;
      }

      id = R.id.ivInkThumbnail;
      ImageView ivInkThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivInkThumbnail == null) {
        break missingId;
      }

      // The root itself must be a ConstraintLayout, or the cast throws ClassCastException after
      // all lookups have succeeded.
      return new FieldInkInputBinding((ConstraintLayout) rootView, barrier, clInkButtons,
          ibAlbumButton, ibCameraButton, ibInkButton, ibRemoveButton, ivInkThumbnail);
    }
    // getResourceName turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
