/*
 * Binds the scene_video_record layout, whose root view is a VideoViewer. bind performs no child
 * lookups: it casts the root once and stores it as both the root and vvVideoViewer, so the two
 * fields are the same object.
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

public final class SceneVideoRecordBinding implements ViewBinding {
  @NonNull
  private final VideoViewer rootView;

  @NonNull
  public final VideoViewer vvVideoViewer;

  private SceneVideoRecordBinding(@NonNull VideoViewer rootView,
      @NonNull VideoViewer vvVideoViewer) {
    this.rootView = rootView;
    this.vvVideoViewer = vvVideoViewer;
  }

  @Override
  @NonNull
  public VideoViewer getRoot() {
    return rootView;
  }

  @NonNull
  public static SceneVideoRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SceneVideoRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached; addView below attaches only when asked.
    View root = inflater.inflate(R.layout.scene_video_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SceneVideoRecordBinding bind(@NonNull View rootView) {
    // A null root would pass the cast below unnoticed, so this check is what rejects it.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here.
    VideoViewer vvVideoViewer = (VideoViewer) rootView;

    return new SceneVideoRecordBinding((VideoViewer) rootView, vvVideoViewer);
  }
}
