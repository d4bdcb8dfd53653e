/*
 * Binds the scene_camera_record layout, which holds a PreviewView, a label and a LinearLayout
 * container. bind treats the root itself as cameraContainer and then looks up the other three
 * children in order. It builds the binding only when each is present, and otherwise throws a
 * NullPointerException naming the missing id.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class SceneCameraRecordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as the root view, not a separate child.
   */
  @NonNull
  public final ConstraintLayout cameraContainer;

  @NonNull
  public final TextView cameraNotAvailableLabel;

  /**
   * CameraX view that shows the camera preview.
   */
  @NonNull
  public final PreviewView viewFinder;

  @NonNull
  public final LinearLayout viewFinderContainer;

  private SceneCameraRecordBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout cameraContainer, @NonNull TextView cameraNotAvailableLabel,
      @NonNull PreviewView viewFinder, @NonNull LinearLayout viewFinderContainer) {
    this.rootView = rootView;
    this.cameraContainer = cameraContainer;
    this.cameraNotAvailableLabel = cameraNotAvailableLabel;
    this.viewFinder = viewFinder;
    this.viewFinderContainer = viewFinderContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SceneCameraRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SceneCameraRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached; a given parent only shapes the root's layout params, and any attaching
    // happens through addView below.
    View root = inflater.inflate(R.layout.scene_camera_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SceneCameraRecordBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by name.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException even when all children exist.
      ConstraintLayout cameraContainer = (ConstraintLayout) rootView;

      // Lookups go label, then viewFinder, then viewFinderContainer. If the label exists but the
      // PreviewView does not, id holds viewFinder's id at the break and the message names it.
      id = R.id.cameraNotAvailableLabel;
      TextView cameraNotAvailableLabel = ViewBindings.findChildViewById(rootView, id);
      if (cameraNotAvailableLabel == null) {
        break missingId;
      }

      id = R.id.viewFinder;
      PreviewView viewFinder = ViewBindings.findChildViewById(rootView, id);
      if (viewFinder == null) {
        break missingId;
      }

      id = R.id.viewFinderContainer;
      LinearLayout viewFinderContainer = ViewBindings.findChildViewById(rootView, id);
      if (viewFinderContainer == null) {
        break missingId;
      }

      // rootView and cameraContainer are passed as the same instance.
      return new SceneCameraRecordBinding((ConstraintLayout) rootView, cameraContainer,
          cameraNotAvailableLabel, viewFinder, viewFinderContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
