/*
 * Binds the four image buttons of the view_ink_menu layout. The layout is inflated into a required
 * parent, which then becomes the binding's root. bind resolves the buttons in alphabetical ID
 * order and stops at the first one it cannot find. The buttons are exposed as final public fields
 * for callers to wire up.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class ViewInkMenuBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton ibClear;

  @NonNull
  public final ImageButton ibClose;

  @NonNull
  public final ImageButton ibRedo;

  @NonNull
  public final ImageButton ibUndo;

  private ViewInkMenuBinding(@NonNull View rootView, @NonNull ImageButton ibClear,
      @NonNull ImageButton ibClose, @NonNull ImageButton ibRedo, @NonNull ImageButton ibUndo) {
    this.rootView = rootView;
    this.ibClear = ibClear;
    this.ibClose = ibClose;
    this.ibRedo = ibRedo;
    this.ibUndo = ibUndo;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewInkMenuBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The explicit check is needed because @NonNull is only an annotation; without parent, bind
    // would have no view tree to search.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The views are attached under parent, so bind searches from parent and getRoot later returns
    // that same container.
    inflater.inflate(R.layout.view_ink_menu, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewInkMenuBinding bind(@NonNull View rootView) {
    // Resolve each required child view in order; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.ibClear;
      ImageButton ibClear = ViewBindings.findChildViewById(rootView, id);
      if (ibClear == null) {
        break missingId;
      }

      id = R.id.ibClose;
      ImageButton ibClose = ViewBindings.findChildViewById(rootView, id);
      if (ibClose == null) {
        break missingId;
      }

      id = R.id.ibRedo;
      ImageButton ibRedo = ViewBindings.findChildViewById(rootView, id);
      if (ibRedo == null) {
        break missingId;
      }

      id = R.id.ibUndo;
      ImageButton ibUndo = ViewBindings.findChildViewById(rootView, id);
      if (ibUndo == null) {
        break missingId;
      }

      return new ViewInkMenuBinding(rootView, ibClear, ibClose, ibRedo, ibUndo);
    }
    // For example, if ibClear and ibClose resolve but ibRedo does not, ibUndo is never looked up
    // and the message names ibRedo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
