/*
 * Binds the shutter button and duration chronometer of the video_camera_record_scene_controls
 * layout, whose root is a RelativeLayout. Both inflate overloads go through bind. bind treats the
 * root itself as the cameraControls view and looks up only the two remaining children by ID.
 * Because cameraControls and getRoot refer to the same object, changes made through either one
 * affect the same layout.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class VideoCameraRecordSceneControlsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is the same object as rootView; it is assigned from the cast root, not found by an ID
   * lookup.
   */
  @NonNull
  public final RelativeLayout cameraControls;

  @NonNull
  public final ImageButton cameraShutter;

  @NonNull
  public final Chronometer recordDuration;

  private VideoCameraRecordSceneControlsBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout cameraControls, @NonNull ImageButton cameraShutter,
      @NonNull Chronometer recordDuration) {
    this.rootView = rootView;
    this.cameraControls = cameraControls;
    this.cameraShutter = cameraShutter;
    this.recordDuration = recordDuration;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoCameraRecordSceneControlsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoCameraRecordSceneControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that parent only supplies layout parameters for the root;
    // attachToParent true with a null parent fails at parent.addView.
    View root = inflater.inflate(R.layout.video_camera_record_scene_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoCameraRecordSceneControlsBinding bind(@NonNull View rootView) {
    // Resolve each required child view in order; the first missing one is reported by its ID.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a RelativeLayout throws
      // ClassCastException instead of the missing-ID NullPointerException.
      RelativeLayout cameraControls = (RelativeLayout) rootView;

      id = R.id.cameraShutter;
      ImageButton cameraShutter = ViewBindings.findChildViewById(rootView, id);
      if (cameraShutter == null) {
        break missingId;
      }

      id = R.id.recordDuration;
      Chronometer recordDuration = ViewBindings.findChildViewById(rootView, id);
      if (recordDuration == null) {
        break missingId;
      }

      return new VideoCameraRecordSceneControlsBinding((RelativeLayout) rootView, cameraControls,
          cameraShutter, recordDuration);
    }
    // For example, if cameraShutter resolves but recordDuration does not, id is
    // R.id.recordDuration and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
