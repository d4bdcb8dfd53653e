/*
 * Binds the camera record controls layout, a RelativeLayout that holds the shutter button. inflate
 * creates the tree and passes it to bind. bind treats the root as cameraControls and looks up only
 * the shutter by id. The root therefore appears twice: as getRoot's value and as cameraControls.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class CameraRecordSceneControlsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The same object as the root; bind takes it from the cast root rather than from a lookup.
   */
  @NonNull
  public final RelativeLayout cameraControls;

  @NonNull
  public final ImageButton cameraShutter;

  private CameraRecordSceneControlsBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout cameraControls, @NonNull ImageButton cameraShutter) {
    this.rootView = rootView;
    this.cameraControls = cameraControls;
    this.cameraShutter = cameraShutter;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraRecordSceneControlsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraRecordSceneControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the controls view itself, while the parent, if any, shapes its
    // layout params.
    View root = inflater.inflate(R.layout.camera_record_scene_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraRecordSceneControlsBinding bind(@NonNull View rootView) {
    // A missing view leaves the block early so the exception below can name its id.
    int id;
    missingId: {
      // The cast comes first, so a root that is not a RelativeLayout fails with a
      // ClassCastException before the shutter lookup.
      RelativeLayout cameraControls = (RelativeLayout) rootView;

      id = R.id.cameraShutter;
      ImageButton cameraShutter = ViewBindings.findChildViewById(rootView, id);
      if (cameraShutter == null) {
        break missingId;
      }

      return new CameraRecordSceneControlsBinding((RelativeLayout) rootView, cameraControls,
          cameraShutter);
    }
    // Only cameraShutter can be missing, so the message always names its id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
