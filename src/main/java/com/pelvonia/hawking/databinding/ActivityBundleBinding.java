/*
 * Binds the activity_bundle layout, holding a ConstraintLayout root plus eight children. These are
 * a CoordinatorLayout, an inner ConstraintLayout, a ConfirmBar with an overlay View, three
 * ImageViews for the background and gradients, and a VerticalBar held as the toolbar field. Both
 * inflate methods build the view tree and pass it to bind. bind resolves the eight IDs in order
 * and constructs the binding only if all are present; otherwise it throws a NullPointerException
 * naming the first missing ID.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;
import com.pelvonia.hawking.activities.bundle.VerticalBar;
import com.pelvonia.hawking.views.ConfirmBar;

public final class ActivityBundleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CoordinatorLayout clBundle;

  /**
   * A separate field from rootView; getRoot returns rootView, not this one.
   */
  @NonNull
  public final ConstraintLayout clBundleRoot;

  @NonNull
  public final ConfirmBar confirmBar;

  /**
   * Typed only as View, so callers need a cast for any subclass-specific methods on the overlay.
   */
  @NonNull
  public final View confirmBarOverlay;

  @NonNull
  public final ImageView ivBundleBackground;

  @NonNull
  public final ImageView ivBundleGradient;

  @NonNull
  public final ImageView ivBundleGradientBottom;

  /**
   * Declared as the app's VerticalBar, so the element under this ID must be that class or the
   * typed assignment in bind fails.
   */
  @NonNull
  public final VerticalBar rlBundleToolbar;

  /**
   * Stores views that bind has already checked; reached only from bind.
   */
  private ActivityBundleBinding(@NonNull ConstraintLayout rootView,
      @NonNull CoordinatorLayout clBundle, @NonNull ConstraintLayout clBundleRoot,
      @NonNull ConfirmBar confirmBar, @NonNull View confirmBarOverlay,
      @NonNull ImageView ivBundleBackground, @NonNull ImageView ivBundleGradient,
      @NonNull ImageView ivBundleGradientBottom, @NonNull VerticalBar rlBundleToolbar) {
    this.rootView = rootView;
    this.clBundle = clBundle;
    this.clBundleRoot = clBundleRoot;
    this.confirmBar = confirmBar;
    this.confirmBarOverlay = confirmBarOverlay;
    this.ivBundleBackground = ivBundleBackground;
    this.ivBundleGradient = ivBundleGradient;
    this.ivBundleGradientBottom = ivBundleGradientBottom;
    this.rlBundleToolbar = rlBundleToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBundleBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form: no parent and nothing attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBundleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here. The addView below does that, and it assumes parent is
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_bundle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBundleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is set before each lookup so that, on break, it identifies the failing view. For example,
    // if only ivBundleGradientBottom is absent, the first six lookups succeed and id ends as
    // R.id.ivBundleGradientBottom.
    missingId: {
      id = R.id.clBundle;
      CoordinatorLayout clBundle = ViewBindings.findChildViewById(rootView, id);
      if (clBundle == null) {
        break missingId;
      }

      id = R.id.clBundleRoot;
      ConstraintLayout clBundleRoot = ViewBindings.findChildViewById(rootView, id);
      if (clBundleRoot == null) {
        break missingId;
      }

      id = R.id.confirmBar;
      ConfirmBar confirmBar = ViewBindings.findChildViewById(rootView, id);
      if (confirmBar == null) {
        break missingId;
      }

      id = R.id.confirmBarOverlay;
      // Typed as View, this lookup accepts any view class under that ID.
      View confirmBarOverlay = ViewBindings.findChildViewById(rootView, id);
      if (confirmBarOverlay == null) {
        break missingId;
      }

      id = R.id.ivBundleBackground;
      ImageView ivBundleBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivBundleBackground == null) {
        break missingId;
      }

      id = R.id.ivBundleGradient;
      ImageView ivBundleGradient = ViewBindings.findChildViewById(rootView, id);
      if (ivBundleGradient == null) {
        break missingId;
      }

      id = R.id.ivBundleGradientBottom;
      ImageView ivBundleGradientBottom = ViewBindings.findChildViewById(rootView, id);
      if (ivBundleGradientBottom == null) {
        break missingId;
      }

      id = R.id.rlBundleToolbar;
      VerticalBar rlBundleToolbar = ViewBindings.findChildViewById(rootView, id);
      if (rlBundleToolbar == null) {
        break missingId;
      }

      // All eight children were found; the root cast throws ClassCastException if the top view is
      // not a ConstraintLayout.
      return new ActivityBundleBinding((ConstraintLayout) rootView, clBundle, clBundleRoot,
          confirmBar, confirmBarOverlay, ivBundleBackground, ivBundleGradient,
          ivBundleGradientBottom, rlBundleToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
