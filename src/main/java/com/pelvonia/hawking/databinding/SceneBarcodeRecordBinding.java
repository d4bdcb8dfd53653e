/*
 * Binds the scene_barcode_record layout to typed fields: the same two children as the barcode
 * collection binding, from a different layout resource. Inflation always ends in bind, which
 * requires flScannerPlaceholder and then llLoader. It throws a NullPointerException naming the
 * first one it cannot find.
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

public final class SceneBarcodeRecordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flScannerPlaceholder;

  @NonNull
  public final LinearLayout llLoader;

  private SceneBarcodeRecordBinding(@NonNull ConstraintLayout rootView,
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
  public static SceneBarcodeRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root is created detached, with no layout params taken from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SceneBarcodeRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so addView below is the only attach step.
    // That step needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.scene_barcode_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SceneBarcodeRecordBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by name.
    int id;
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

      // The cast to ConstraintLayout happens only after both lookups pass. A root of another type
      // therefore raises ClassCastException rather than the missing-view error.
      return new SceneBarcodeRecordBinding((ConstraintLayout) rootView, flScannerPlaceholder,
          llLoader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
