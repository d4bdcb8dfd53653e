/*
 * Wraps a layout whose only view is a VideoViewer, so the binding's root and its vvVideoViewer
 * field are the same object. Inflation hands the new view to bind, which checks for null and casts
 * without any child lookup.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pelvonia.hawking.R;
import com.pelvonia.hawking.views.VideoViewer;

public final class ActivityVideoBinding implements ViewBinding {
  @NonNull
  private final VideoViewer rootView;

  @NonNull
  public final VideoViewer vvVideoViewer;

  private ActivityVideoBinding(@NonNull VideoViewer rootView, @NonNull VideoViewer vvVideoViewer) {
    this.rootView = rootView;
    this.vvVideoViewer = vvVideoViewer;
  }

  @Override
  @NonNull
  public VideoViewer getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the inflated root, not the parent. The parent only supplies layout params unless
    // attachToParent adds the view afterward.
    View root = inflater.inflate(R.layout.activity_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a VideoViewer.
    VideoViewer vvVideoViewer = (VideoViewer) rootView;

    return new ActivityVideoBinding((VideoViewer) rootView, vvVideoViewer);
  }
}
