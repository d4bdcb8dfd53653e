/*
 * Inflates fragment_signature_editor and binds its ConstraintLayout root with five children: an
 * inner ConstraintLayout, a TextView, an InkCanvas, a SignatureMenu and a ZoomLayout. inflate
 * creates the tree and hands its root to bind. bind finds each child by ID in turn and builds the
 * holder only when all five exist. The first absent child ends the search with a
 * NullPointerException carrying its resource name.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;
import com.pelvonia.hawking.fragments.ink.views.InkCanvas;
import com.pelvonia.hawking.fragments.signatures.SignatureMenu;
import com.otaliastudios.zoom.ZoomLayout;

public final class FragmentSignatureEditorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A child ConstraintLayout found by R.id.clZoomContainer and held apart from rootView even
   * though both have the same type. It is a different field from the ZoomLayout in
   * zlZoomContainer.
   */
  @NonNull
  public final ConstraintLayout clZoomContainer;

  @NonNull
  public final TextView tvXLabel;

  @NonNull
  public final InkCanvas vCanvas;

  @NonNull
  public final SignatureMenu vSignatureMenu;

  @NonNull
  public final ZoomLayout zlZoomContainer;

  private FragmentSignatureEditorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clZoomContainer, @NonNull TextView tvXLabel,
      @NonNull InkCanvas vCanvas, @NonNull SignatureMenu vSignatureMenu,
      @NonNull ZoomLayout zlZoomContainer) {
    this.rootView = rootView;
    this.clZoomContainer = clZoomContainer;
    this.tvXLabel = tvXLabel;
    this.vCanvas = vCanvas;
    this.vSignatureMenu = vSignatureMenu;
    this.zlZoomContainer = zlZoomContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSignatureEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSignatureEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only, and the view is attached afterwards by addView. That
    // step needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_signature_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSignatureEditorBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.clZoomContainer;
      ConstraintLayout clZoomContainer = ViewBindings.findChildViewById(rootView, id);
      if (clZoomContainer == null) {
        break missingId;
      }

      id = R.id.tvXLabel;
      TextView tvXLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvXLabel == null) {
        break missingId;
      }

      id = R.id.vCanvas;
      // The lookup casts to InkCanvas, the same class bound by the ink editor layout. A view of
      // another class under R.id.vCanvas throws ClassCastException.
      InkCanvas vCanvas = ViewBindings.findChildViewById(rootView, id);
      if (vCanvas == null) {
        break missingId;
      }

      id = R.id.vSignatureMenu;
      SignatureMenu vSignatureMenu = ViewBindings.findChildViewById(rootView, id);
      if (vSignatureMenu == null) {
        break missingId;
      }

      id = R.id.zlZoomContainer;
      ZoomLayout zlZoomContainer = ViewBindings.findChildViewById(rootView, id);
      if (zlZoomContainer == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order. rootView and clZoomContainer are
      // both ConstraintLayouts, so swapping them would still compile.
      return new FragmentSignatureEditorBinding((ConstraintLayout) rootView, clZoomContainer,
          tvXLabel, vCanvas, vSignatureMenu, zlZoomContainer);
    }
    // Example: if only zlZoomContainer is missing, the four earlier lookups succeed and id ends as
    // R.id.zlZoomContainer. The message then names that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
