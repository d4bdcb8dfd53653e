/*
 * Inflates fragment_ink_editor and binds its ConstraintLayout root plus four children: an
 * InkCanvas, an InkBrushToolbar, an InkMenu and a ZoomLayout. The inflate overloads create the
 * tree and pass its root to bind. bind looks the four children up in a fixed order and returns the
 * filled holder only when every one is found. The first lookup that fails leaves its ID in id and
 * jumps to a NullPointerException naming it, so later children are not checked.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;
import com.pelvonia.hawking.fragments.ink.views.InkBrushToolbar;
import com.pelvonia.hawking.fragments.ink.views.InkCanvas;
import com.pelvonia.hawking.fragments.ink.views.InkMenu;
import com.otaliastudios.zoom.ZoomLayout;

public final class FragmentInkEditorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final InkCanvas vCanvas;

  @NonNull
  public final InkBrushToolbar vInkBrushToolbar;

  @NonNull
  public final InkMenu vInkMenu;

  @NonNull
  public final ZoomLayout zlZoomContainer;

  private FragmentInkEditorBinding(@NonNull ConstraintLayout rootView, @NonNull InkCanvas vCanvas,
      @NonNull InkBrushToolbar vInkBrushToolbar, @NonNull InkMenu vInkMenu,
      @NonNull ZoomLayout zlZoomContainer) {
    this.rootView = rootView;
    this.vCanvas = vCanvas;
    this.vInkBrushToolbar = vInkBrushToolbar;
    this.vInkMenu = vInkMenu;
    this.zlZoomContainer = zlZoomContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInkEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInkEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is used here only for layout params. Attachment goes through
    // addView, so the returned view is the layout root, and attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_ink_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInkEditorBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.vCanvas;
      // The generic lookup casts to InkCanvas on assignment. A view with R.id.vCanvas of another
      // class throws ClassCastException instead of the missing-ID error.
      InkCanvas vCanvas = ViewBindings.findChildViewById(rootView, id);
      if (vCanvas == null) {
        break missingId;
      }

      id = R.id.vInkBrushToolbar;
      InkBrushToolbar vInkBrushToolbar = ViewBindings.findChildViewById(rootView, id);
      if (vInkBrushToolbar == null) {
        break missingId;
      }

      id = R.id.vInkMenu;
      InkMenu vInkMenu = ViewBindings.findChildViewById(rootView, id);
      if (vInkMenu == null) {
        break missingId;
      }

      id = R.id.zlZoomContainer;
      ZoomLayout zlZoomContainer = ViewBindings.findChildViewById(rootView, id);
      if (zlZoomContainer == null) {
        break missingId;
      }

      return new FragmentInkEditorBinding((ConstraintLayout) rootView, vCanvas, vInkBrushToolbar,
          vInkMenu, zlZoomContainer);
    }
    // Example: if vCanvas and vInkBrushToolbar exist but vInkMenu does not, id was last set to
    // R.id.vInkMenu. The message names vInkMenu even if zlZoomContainer is missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
