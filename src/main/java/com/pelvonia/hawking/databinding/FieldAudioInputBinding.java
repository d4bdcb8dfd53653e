/*
 * Binds the field_audio_input layout, whose root view is itself an AudioRecordingView, so there
 * are no children to look up and the holder just stores and returns that root.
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

public final class FieldAudioInputBinding implements ViewBinding {
  @NonNull
  private final AudioRecordingView rootView;

  private FieldAudioInputBinding(@NonNull AudioRecordingView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public AudioRecordingView getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldAudioInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldAudioInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the parent only gives layout params; attachToParent true with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.field_audio_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldAudioInputBinding bind(@NonNull View rootView) {
    // Casting null succeeds in Java, so without this check a null root would yield a binding whose
    // getRoot returns null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout's root is not an AudioRecordingView.
    return new FieldAudioInputBinding((AudioRecordingView) rootView);
  }
}
