/*
 * Binds the sub_query_barcode layout, a ConstraintLayout root with an ImageButton and a TextView;
 * bind resolves the button, then the label, and builds the binding only when both are present.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class SubQueryBarcodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The lookup is scoped to this layout's own tree, so sharing the id with other layouts does not
   * mix their views.
   */
  @NonNull
  public final ImageButton ibPickerTrigger;

  @NonNull
  public final TextView tvLabel;

  private SubQueryBarcodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton ibPickerTrigger, @NonNull TextView tvLabel) {
    this.rootView = rootView;
    this.ibPickerTrigger = ibPickerTrigger;
    this.tvLabel = tvLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubQueryBarcodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubQueryBarcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and attached by addView only when attachToParent is true,
    // which then needs a non-null parent.
    View root = inflater.inflate(R.layout.sub_query_barcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubQueryBarcodeBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id, which names the view in the error.
    int id;
    // If ibPickerTrigger is absent, binding stops there and tvLabel is never searched, so at most
    // one view is named.
    missingId: {
      id = R.id.ibPickerTrigger;
      ImageButton ibPickerTrigger = ViewBindings.findChildViewById(rootView, id);
      if (ibPickerTrigger == null) {
        break missingId;
      }

      id = R.id.tvLabel;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      // The cast runs only after both children are found, so a wrong root type surfaces as
      // ClassCastException.
      return new SubQueryBarcodeBinding((ConstraintLayout) rootView, ibPickerTrigger, tvLabel);
    }
    // The id left by the last lookup becomes its package:type/entry name here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
