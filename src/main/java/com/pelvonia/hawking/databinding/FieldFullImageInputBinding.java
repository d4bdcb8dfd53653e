/*
 * Holds the views of the field_full_image_input layout: a ConstraintLayout root, three
 * ImageButtons for album, camera and remove, and a RoundedImageView for the image. The inflate
 * methods create the tree and pass it to bind. bind looks up the four children by ID in order,
 * throws naming the first missing one, and otherwise wraps them with the root.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;
import com.makeramen.roundedimageview.RoundedImageView;

public final class FieldFullImageInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton albumButton;

  @NonNull
  public final ImageButton cameraButton;

  @NonNull
  public final RoundedImageView imageView;

  @NonNull
  public final ImageButton removeButton;

  private FieldFullImageInputBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton albumButton, @NonNull ImageButton cameraButton,
      @NonNull RoundedImageView imageView, @NonNull ImageButton removeButton) {
    this.rootView = rootView;
    this.albumButton = albumButton;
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
  public static FieldFullImageInputBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout params from the layout are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldFullImageInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params here; when attachToParent is true it must be non-null
    // because addView is called on it.
    View root = inflater.inflate(R.layout.field_full_image_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldFullImageInputBinding bind(@NonNull View rootView) {
    // Before each search id is set to that view's ID, so a break reports the first absent view;
    // e.g. if cameraButton and removeButton are both missing, only cameraButton is named.
    int id;
    missingId: {
      id = R.id.albumButton;
      ImageButton albumButton = ViewBindings.findChildViewById(rootView, id);
      if (albumButton == null) {
        break missingId;
      }

      id = R.id.cameraButton;
      ImageButton cameraButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraButton == null) {
        break missingId;
      }

      id = R.id.imageView;
      // The result is cast to RoundedImageView on assignment, so a view with this ID of another
      // class throws ClassCastException.
      RoundedImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.removeButton;
      ImageButton removeButton = ViewBindings.findChildViewById(rootView, id);
      if (removeButton == null) {
        break missingId;
      }

      // The root is cast after all lookups, so a wrong root type is reported only when every child
      // was found.
      return new FieldFullImageInputBinding((ConstraintLayout) rootView, albumButton, cameraButton,
          imageView, removeButton);
    }
    // Reached only through a break; the resource name of the failed ID goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
