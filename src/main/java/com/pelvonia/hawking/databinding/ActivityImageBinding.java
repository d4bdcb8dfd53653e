/*
 * Binds the activity_image layout, whose root view is itself the ImageViewer, so getRoot and
 * ivImageViewer return the same object. No child lookup is needed; bind only casts the given view.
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

public final class ActivityImageBinding implements ViewBinding {
  @NonNull
  private final ImageViewer rootView;

  @NonNull
  public final ImageViewer ivImageViewer;

  private ActivityImageBinding(@NonNull ImageViewer rootView, @NonNull ImageViewer ivImageViewer) {
    this.rootView = rootView;
    this.ivImageViewer = ivImageViewer;
  }

  @Override
  @NonNull
  public ImageViewer getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImageBinding bind(@NonNull View rootView) {
    // The only check: a null root throws NullPointerException with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view is not an ImageViewer. The same instance fills both
    // constructor arguments.
    ImageViewer ivImageViewer = (ImageViewer) rootView;

    return new ActivityImageBinding((ImageViewer) rootView, ivImageViewer);
  }
}
