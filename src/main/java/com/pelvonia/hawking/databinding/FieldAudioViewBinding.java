/*
 * Binds the field_audio_view layout, whose root is an AudioRecordingView with no child views
 * looked up, so the holder keeps only that root.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pelvonia.hawking.R;
import com.pelvonia.hawking.audio.record.AudioRecordingView;

public final class FieldAudioViewBinding implements ViewBinding {
  @NonNull
  private final AudioRecordingView rootView;

  private FieldAudioViewBinding(@NonNull AudioRecordingView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public AudioRecordingView getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldAudioViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout params from the layout are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldAudioViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params; it must be non-null if attachToParent is true, since
    // addView is then called on it.
    View root = inflater.inflate(R.layout.field_audio_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldAudioViewBinding bind(@NonNull View rootView) {
    // Guards the cast below, which would otherwise let a null root through and leave getRoot
    // returning null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other class throws ClassCastException here.
    return new FieldAudioViewBinding((AudioRecordingView) rootView);
  }
}
