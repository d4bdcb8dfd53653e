/*
 * Collects the seek bar, three image buttons and two text views of the view_audio_recording layout
 * under one object. inflate adds the layout's views to a caller-provided parent and then binds
 * against that parent, so getRoot returns the parent itself. bind can also be called on any view
 * that already holds these children. It throws a NullPointerException carrying the resource name
 * of the first child it cannot locate.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class ViewAudioRecordingBinding implements ViewBinding {
  /**
   * Refers to the view bind was given; after inflate this is the caller's parent, not a view
   * created from the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final SeekBar audioPlayProgress;

  @NonNull
  public final ImageButton btnLeftAction;

  @NonNull
  public final ImageButton btnPrimaryAction;

  @NonNull
  public final ImageButton btnRightAction;

  @NonNull
  public final TextView tvAudioPlayProgress;

  @NonNull
  public final TextView tvRecordProgress;

  private ViewAudioRecordingBinding(@NonNull View rootView, @NonNull SeekBar audioPlayProgress,
      @NonNull ImageButton btnLeftAction, @NonNull ImageButton btnPrimaryAction,
      @NonNull ImageButton btnRightAction, @NonNull TextView tvAudioPlayProgress,
      @NonNull TextView tvRecordProgress) {
    this.rootView = rootView;
    this.audioPlayProgress = audioPlayProgress;
    this.btnLeftAction = btnLeftAction;
    this.btnPrimaryAction = btnPrimaryAction;
    this.btnRightAction = btnRightAction;
    this.tvAudioPlayProgress = tvAudioPlayProgress;
    this.tvRecordProgress = tvRecordProgress;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAudioRecordingBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The explicit check is needed because @NonNull is not enforced at runtime; without a parent
    // there would be nothing for the layout to join and nothing for bind to search.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the layout under parent, so bind must search from parent
    // to find the children.
    inflater.inflate(R.layout.view_audio_recording, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewAudioRecordingBinding bind(@NonNull View rootView) {
    // Resolve each required child view in order; the first missing one is reported by its ID.
    int id;
    missingId: {
      // The lookups run in a fixed order: the seek bar, then the three buttons, then the two text
      // views. When several views are missing, this order decides which ID is reported.
      id = R.id.audioPlayProgress;
      SeekBar audioPlayProgress = ViewBindings.findChildViewById(rootView, id);
      if (audioPlayProgress == null) {
        break missingId;
      }

      id = R.id.btnLeftAction;
      ImageButton btnLeftAction = ViewBindings.findChildViewById(rootView, id);
      if (btnLeftAction == null) {
        break missingId;
      }

      id = R.id.btnPrimaryAction;
      ImageButton btnPrimaryAction = ViewBindings.findChildViewById(rootView, id);
      if (btnPrimaryAction == null) {
        break missingId;
      }

      id = R.id.btnRightAction;
      ImageButton btnRightAction = ViewBindings.findChildViewById(rootView, id);
      if (btnRightAction == null) {
        break missingId;
      }

      id = R.id.tvAudioPlayProgress;
      TextView tvAudioPlayProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioPlayProgress == null) {
        break missingId;
      }

      id = R.id.tvRecordProgress;
      TextView tvRecordProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordProgress == null) {
        break missingId;
      }

      return new ViewAudioRecordingBinding(rootView, audioPlayProgress, btnLeftAction,
          btnPrimaryAction, btnRightAction, tvAudioPlayProgress, tvRecordProgress);
    }
    // For example, if both btnRightAction and tvRecordProgress are absent, the sequence stops at
    // btnRightAction, so only that ID appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
