/*
 * Binds the scene_image_record layout, whose root view is itself an ImageViewer. bind does no id
 * lookups: it casts the root and stores it twice, as the root and as ivImageViewer, so both fields
 * hold the same object.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pelvonia.hawking.R;
import com.pelvonia.hawking.views.ImageViewer;

public final class SceneImageRecordBinding implements ViewBinding {
  @NonNull
  private final ImageViewer rootView;

  @NonNull
  public final ImageViewer ivImageViewer;

  private SceneImageRecordBinding(@NonNull ImageViewer rootView,
      @NonNull ImageViewer ivImageViewer) {
    this.rootView = rootView;
    this.ivImageViewer = ivImageViewer;
  }

  @Override
  @NonNull
  public ImageViewer getRoot() {
    return rootView;
  }

  @NonNull
  public static SceneImageRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SceneImageRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.scene_image_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SceneImageRecordBinding bind(@NonNull View rootView) {
    // Casting null would succeed silently, so this check is what keeps a null root out of the
    // binding.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the inflated root is not an ImageViewer.
    ImageViewer ivImageViewer = (ImageViewer) rootView;

    return new SceneImageRecordBinding((ImageViewer) rootView, ivImageViewer);
  }
}
