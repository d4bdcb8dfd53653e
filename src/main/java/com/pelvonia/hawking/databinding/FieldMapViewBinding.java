/*
 * Wraps the field_map_view layout, whose root is a LinearLayout, exposing an ImageView named
 * ivEmptyDisplay and a MapView as typed final fields. inflate creates the layout and passes the
 * root to bind, which finds both children by id and throws, naming the first one absent.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.maps.MapView;
import com.pelvonia.hawking.R;

public final class FieldMapViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivEmptyDisplay;

  @NonNull
  public final MapView mvMap;

  private FieldMapViewBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivEmptyDisplay,
      @NonNull MapView mvMap) {
    this.rootView = rootView;
    this.ivEmptyDisplay = ivEmptyDisplay;
    this.mvMap = mvMap;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldMapViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldMapViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done only by the explicit addView, so a true attachToParent requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.field_map_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldMapViewBinding bind(@NonNull View rootView) {
    int id;
    // ivEmptyDisplay is looked up first, so if both ids are absent the error names
    // R.id.ivEmptyDisplay.
    missingId: {
      id = R.id.ivEmptyDisplay;
      ImageView ivEmptyDisplay = ViewBindings.findChildViewById(rootView, id);
      if (ivEmptyDisplay == null) {
        break missingId;
      }

      id = R.id.mvMap;
      MapView mvMap = ViewBindings.findChildViewById(rootView, id);
      if (mvMap == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, not ConstraintLayout as in the other field layouts here,
      // and any other root type throws ClassCastException.
      return new FieldMapViewBinding((LinearLayout) rootView, ivEmptyDisplay, mvMap);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
