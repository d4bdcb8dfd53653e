/*
 * Gives typed access to the views of the scene_barcode_collection layout. Both inflate overloads
 * build the view tree and hand it to bind. bind looks up the two required children in order and
 * constructs the binding only when both exist. Otherwise it throws a NullPointerException naming
 * the absent id.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class SceneBarcodeCollectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flScannerPlaceholder;

  @NonNull
  public final LinearLayout llLoader;

  private SceneBarcodeCollectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flScannerPlaceholder, @NonNull LinearLayout llLoader) {
    this.rootView = rootView;
    this.flScannerPlaceholder = flScannerPlaceholder;
    this.llLoader = llLoader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SceneBarcodeCollectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SceneBarcodeCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated detached, and a non-null parent only supplies its layout params.
    // Attaching is done by addView below, which fails if attachToParent is true while parent is
    // null.
    View root = inflater.inflate(R.layout.scene_barcode_collection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SceneBarcodeCollectionBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block with id still holding that view's id. So if
    // flScannerPlaceholder exists but llLoader does not, the message names llLoader.
    missingId: {
      id = R.id.flScannerPlaceholder;
      FrameLayout flScannerPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (flScannerPlaceholder == null) {
        break missingId;
      }

      id = R.id.llLoader;
      LinearLayout llLoader = ViewBindings.findChildViewById(rootView, id);
      if (llLoader == null) {
        break missingId;
      }

      return new SceneBarcodeCollectionBinding((ConstraintLayout) rootView, flScannerPlaceholder,
          llLoader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
