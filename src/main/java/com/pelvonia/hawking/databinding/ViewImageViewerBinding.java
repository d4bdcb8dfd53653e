/*
 * Gives typed access to the single image view of the view_image_viewer layout. inflate attaches
 * the layout to a required parent and binds using that parent as the root. bind throws with the
 * resource name of ivImageView when no such descendant is found.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class ViewImageViewerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView ivImageView;

  private ViewImageViewerBinding(@NonNull View rootView, @NonNull ImageView ivImageView) {
    this.rootView = rootView;
    this.ivImageView = ivImageView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewImageViewerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // After this call the image view lives under parent, which is why parent, not a new view, is
    // passed to bind.
    inflater.inflate(R.layout.view_image_viewer, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewImageViewerBinding bind(@NonNull View rootView) {
    // Resolve the required child view; if it is missing, it is reported by its ID.
    int id;
    missingId: {
      id = R.id.ivImageView;
      ImageView ivImageView = ViewBindings.findChildViewById(rootView, id);
      if (ivImageView == null) {
        break missingId;
      }

      return new ViewImageViewerBinding(rootView, ivImageView);
    }
    // Only reached when ivImageView is absent, so the message always names that one ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
