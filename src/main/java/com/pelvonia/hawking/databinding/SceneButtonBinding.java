/*
 * Binds the scene_button layout's icon, progress bar and label by inflating them straight into an
 * existing container. inflate requires a parent, attaches the layout's views to it, and then binds
 * against the parent itself, so getRoot returns the container that was passed in. bind throws a
 * NullPointerException naming the first of the three ids it cannot find.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class SceneButtonBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final ProgressBar pbBusy;

  @NonNull
  public final TextView tvLabel;

  private SceneButtonBinding(@NonNull View rootView, @NonNull ImageView ivIcon,
      @NonNull ProgressBar pbBusy, @NonNull TextView tvLabel) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.pbBusy = pbBusy;
    this.tvLabel = tvLabel;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SceneButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The null check also runs at run time, since callers can pass null despite the annotation,
    // and the layout cannot be attached without a parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.scene_button, parent);
    // bind receives the parent, not a new root, because the two-argument inflate attaches the
    // views into parent and the lookups then run under it.
    return bind(parent);
  }

  @NonNull
  public static SceneButtonBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.ivIcon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.pbBusy;
      ProgressBar pbBusy = ViewBindings.findChildViewById(rootView, id);
      if (pbBusy == null) {
        break missingId;
      }

      id = R.id.tvLabel;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      return new SceneButtonBinding(rootView, ivIcon, pbBusy, tvLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
