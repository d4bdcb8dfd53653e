/*
 * Inflates the field_video_view layout and exposes its views as typed fields. Either inflate
 * overload builds the tree from R.layout.field_video_view. It attaches the tree to a parent only
 * when asked, then hands the root to bind. bind finds imageView and ivPlayVideo by ID and stores
 * them with the ConstraintLayout root in final fields. bind can also be called on its own for a
 * tree inflated elsewhere.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class FieldVideoViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView ivPlayVideo;

  private FieldVideoViewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView,
      @NonNull ImageView ivPlayVideo) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.ivPlayVideo = ivPlayVideo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldVideoViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldVideoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params suited to that
    // parent while still returning the inflated root rather than the parent. The view is then
    // added by hand below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.field_video_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldVideoViewBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.imageView;
      // findChildViewById is generic, so the result is cast to ImageView on assignment. A view
      // with this ID but another class throws ClassCastException rather than reaching the
      // missing-ID message.
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.ivPlayVideo;
      ImageView ivPlayVideo = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayVideo == null) {
        break missingId;
      }

      return new FieldVideoViewBinding((ConstraintLayout) rootView, imageView, ivPlayVideo);
    }
    // Example: if ivPlayVideo is absent, id still holds R.id.ivPlayVideo at the break.
    // getResourceName turns it into the package:id/ivPlayVideo form that ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
