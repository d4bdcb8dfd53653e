/*
 * Binds the eight child views of the ink brush toolbar layout, including two ink-specific custom
 * view classes. inflate attaches the layout to a required parent and binds against that parent, so
 * getRoot returns the parent. bind looks up each child by ID and builds the holder only once all
 * eight are found. The stricter requirement is type: each ID must also carry the exact class
 * declared here, or the lookup fails with a cast error before the null check runs.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;
import com.pelvonia.hawking.fragments.ink.views.InkPenColoredTip;
import com.pelvonia.hawking.fragments.ink.views.InkToolOptions;

public final class ViewInkBrushToolbarBinding implements ViewBinding {
  /**
   * Refers to the view given to bind, which after inflate is the caller's parent, not a view
   * inflated from the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ConstraintLayout clInkToolOptionsContainer;

  @NonNull
  public final ConstraintLayout clInkTools;

  @NonNull
  public final ImageButton ibInkEraserTool;

  @NonNull
  public final ImageButton ibInkPenTool;

  /**
   * Shares the InkToolOptions class with vInkWidthOptions; the two are told apart only by their
   * IDs.
   */
  @NonNull
  public final InkToolOptions vInkColorOptions;

  @NonNull
  public final InkPenColoredTip vInkPenColoredTip;

  @NonNull
  public final InkToolOptions vInkWidthOptions;

  @NonNull
  public final View vToolOptionsSeparator;

  private ViewInkBrushToolbarBinding(@NonNull View rootView,
      @NonNull ConstraintLayout clInkToolOptionsContainer, @NonNull ConstraintLayout clInkTools,
      @NonNull ImageButton ibInkEraserTool, @NonNull ImageButton ibInkPenTool,
      @NonNull InkToolOptions vInkColorOptions, @NonNull InkPenColoredTip vInkPenColoredTip,
      @NonNull InkToolOptions vInkWidthOptions, @NonNull View vToolOptionsSeparator) {
    this.rootView = rootView;
    this.clInkToolOptionsContainer = clInkToolOptionsContainer;
    this.clInkTools = clInkTools;
    this.ibInkEraserTool = ibInkEraserTool;
    this.ibInkPenTool = ibInkPenTool;
    this.vInkColorOptions = vInkColorOptions;
    this.vInkPenColoredTip = vInkPenColoredTip;
    this.vInkWidthOptions = vInkWidthOptions;
    this.vToolOptionsSeparator = vToolOptionsSeparator;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewInkBrushToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The explicit check is needed because @NonNull is not enforced at runtime; after inflation
    // the toolbar views are reachable only through parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_ink_brush_toolbar, parent);
    // parent is used as the root because the two-argument inflate attached the toolbar's views
    // under it.
    return bind(parent);
  }

  @NonNull
  public static ViewInkBrushToolbarBinding bind(@NonNull View rootView) {
    // Resolve each required child view in order; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.clInkToolOptionsContainer;
      // The first lookup is for the ConstraintLayout container; like every lookup here, it
      // searches descendants of rootView only, so the root itself can never match.
      ConstraintLayout clInkToolOptionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (clInkToolOptionsContainer == null) {
        break missingId;
      }

      id = R.id.clInkTools;
      ConstraintLayout clInkTools = ViewBindings.findChildViewById(rootView, id);
      if (clInkTools == null) {
        break missingId;
      }

      id = R.id.ibInkEraserTool;
      ImageButton ibInkEraserTool = ViewBindings.findChildViewById(rootView, id);
      if (ibInkEraserTool == null) {
        break missingId;
      }

      id = R.id.ibInkPenTool;
      ImageButton ibInkPenTool = ViewBindings.findChildViewById(rootView, id);
      if (ibInkPenTool == null) {
        break missingId;
      }

      id = R.id.vInkColorOptions;
      // findChildViewById is generic, so the cast to InkToolOptions happens on assignment; a view
      // of another class at this ID throws ClassCastException instead of reaching the null check.
      InkToolOptions vInkColorOptions = ViewBindings.findChildViewById(rootView, id);
      if (vInkColorOptions == null) {
        break missingId;
      }

      id = R.id.vInkPenColoredTip;
      // The custom-class cast applies here as well: the view at this ID must be an
      // InkPenColoredTip.
      InkPenColoredTip vInkPenColoredTip = ViewBindings.findChildViewById(rootView, id);
      if (vInkPenColoredTip == null) {
        break missingId;
      }

      id = R.id.vInkWidthOptions;
      InkToolOptions vInkWidthOptions = ViewBindings.findChildViewById(rootView, id);
      if (vInkWidthOptions == null) {
        break missingId;
      }

      id = R.id.vToolOptionsSeparator;
      // This lookup accepts any View, so only its presence is checked, not its type.
      View vToolOptionsSeparator = ViewBindings.findChildViewById(rootView, id);
      if (vToolOptionsSeparator == null) {
        break missingId;
      }

      return new ViewInkBrushToolbarBinding(rootView, clInkToolOptionsContainer, clInkTools,
          ibInkEraserTool, ibInkPenTool, vInkColorOptions, vInkPenColoredTip, vInkWidthOptions,
          vToolOptionsSeparator);
    }
    // For example, if the first seven lookups succeed but vToolOptionsSeparator is missing, id is
    // still R.id.vToolOptionsSeparator and the message ends in that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
