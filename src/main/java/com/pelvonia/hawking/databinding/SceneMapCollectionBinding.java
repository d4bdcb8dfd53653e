/*
 * Binds the scene_map_collection layout: a marker popup, two RelativeLayout overlays and
 * MapSearchControls, all under a ConstraintLayout root. Inflation always goes through bind, which
 * looks up the four children in order. It either returns a binding holding all of them or throws a
 * NullPointerException naming the first absent id.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;
import com.pelvonia.hawking.scenes.collection.map.MapCollectionSceneMarkerPopup;
import com.pelvonia.hawking.views.MapSearchControls;

public final class SceneMapCollectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as MapCollectionSceneMarkerPopup, so if the view with this id is of another class, bind
   * throws ClassCastException at the lookup.
   */
  @NonNull
  public final MapCollectionSceneMarkerPopup markerPopup;

  @NonNull
  public final RelativeLayout rlMapMarkerOverlay;

  @NonNull
  public final RelativeLayout rlMapWidgetOverlay;

  @NonNull
  public final MapSearchControls vMapSearchControls;

  private SceneMapCollectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull MapCollectionSceneMarkerPopup markerPopup,
      @NonNull RelativeLayout rlMapMarkerOverlay, @NonNull RelativeLayout rlMapWidgetOverlay,
      @NonNull MapSearchControls vMapSearchControls) {
    this.rootView = rootView;
    this.markerPopup = markerPopup;
    this.rlMapMarkerOverlay = rlMapMarkerOverlay;
    this.rlMapWidgetOverlay = rlMapWidgetOverlay;
    this.vMapSearchControls = vMapSearchControls;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SceneMapCollectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached root without layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SceneMapCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflation from attaching. When attaching is asked for, it is the addView
    // below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.scene_map_collection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SceneMapCollectionBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by name.
    int id;
    // The four lookups run markerPopup, rlMapMarkerOverlay, rlMapWidgetOverlay,
    // vMapSearchControls. If both overlays are missing, the break happens at rlMapMarkerOverlay
    // and only that id is named.
    missingId: {
      id = R.id.markerPopup;
      MapCollectionSceneMarkerPopup markerPopup = ViewBindings.findChildViewById(rootView, id);
      if (markerPopup == null) {
        break missingId;
      }

      id = R.id.rlMapMarkerOverlay;
      RelativeLayout rlMapMarkerOverlay = ViewBindings.findChildViewById(rootView, id);
      if (rlMapMarkerOverlay == null) {
        break missingId;
      }

      id = R.id.rlMapWidgetOverlay;
      RelativeLayout rlMapWidgetOverlay = ViewBindings.findChildViewById(rootView, id);
      if (rlMapWidgetOverlay == null) {
        break missingId;
      }

      id = R.id.vMapSearchControls;
      MapSearchControls vMapSearchControls = ViewBindings.findChildViewById(rootView, id);
      if (vMapSearchControls == null) {
        break missingId;
      }

      // The root cast runs after all four lookups, so a root that is not a ConstraintLayout fails
      // with ClassCastException only once every child is found.
      return new SceneMapCollectionBinding((ConstraintLayout) rootView, markerPopup,
          rlMapMarkerOverlay, rlMapWidgetOverlay, vMapSearchControls);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
