/*
 * Wraps the field_map_input layout, exposing a MapView, a RelativeLayout named rlMapTouchOverlay
 * and a MapSearchControls view as typed final fields. The inflate overloads inflate the layout,
 * optionally attach it, and pass the root to bind, which resolves the three children by id and
 * constructs the binding only if all exist.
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

import com.google.android.gms.maps.MapView;
import com.pelvonia.hawking.R;
import com.pelvonia.hawking.views.MapSearchControls;

public final class FieldMapInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MapView mvMap;

  @NonNull
  public final RelativeLayout rlMapTouchOverlay;

  @NonNull
  public final MapSearchControls vMapSearchControls;

  private FieldMapInputBinding(@NonNull ConstraintLayout rootView, @NonNull MapView mvMap,
      @NonNull RelativeLayout rlMapTouchOverlay,
      @NonNull MapSearchControls vMapSearchControls) {
    this.rootView = rootView;
    this.mvMap = mvMap;
    this.rlMapTouchOverlay = rlMapTouchOverlay;
    this.vMapSearchControls = vMapSearchControls;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldMapInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldMapInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent reaches parent.addView and throws
    // NullPointerException; the inflate call itself never attaches.
    View root = inflater.inflate(R.layout.field_map_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldMapInputBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in the order mvMap, rlMapTouchOverlay, vMapSearchControls, and the first
    // null one ends the block with id set to it.
    missingId: {
      id = R.id.mvMap;
      MapView mvMap = ViewBindings.findChildViewById(rootView, id);
      if (mvMap == null) {
        break missingId;
      }

      id = R.id.rlMapTouchOverlay;
      RelativeLayout rlMapTouchOverlay = ViewBindings.findChildViewById(rootView, id);
      if (rlMapTouchOverlay == null) {
        break missingId;
      }

      id = R.id.vMapSearchControls;
      // The generic lookup result is cast to MapSearchControls on assignment, so a view of another
      // type under this id throws ClassCastException.
      MapSearchControls vMapSearchControls = ViewBindings.findChildViewById(rootView, id);
      if (vMapSearchControls == null) {
        break missingId;
      }

      return new FieldMapInputBinding((ConstraintLayout) rootView, mvMap, rlMapTouchOverlay,
          vMapSearchControls);
    }
    // Reached only through a break; the message carries the resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
