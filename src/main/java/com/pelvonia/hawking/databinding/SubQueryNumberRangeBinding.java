/*
 * Holds typed references to the sub_query_number_range layout: a ConstraintLayout root with a min
 * EditText, a max EditText and a separator view. inflate builds the tree and calls bind. bind
 * resolves the three children in a fixed order and constructs the binding only if all are found;
 * otherwise it throws with the name of the missing id.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class SubQueryNumberRangeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText etNumberMax;

  @NonNull
  public final EditText etNumberMin;

  /**
   * Reuses the R.id.vDateRangeSeparator id. bind searches only under this binding's own root, so
   * sharing the id with the date range layout does not cause a clash.
   */
  @NonNull
  public final View vDateRangeSeparator;

  private SubQueryNumberRangeBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText etNumberMax, @NonNull EditText etNumberMin,
      @NonNull View vDateRangeSeparator) {
    this.rootView = rootView;
    this.etNumberMax = etNumberMax;
    this.etNumberMin = etNumberMin;
    this.vDateRangeSeparator = vDateRangeSeparator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubQueryNumberRangeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubQueryNumberRangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, and the parent is only used for layout params.
    // Attaching happens below and needs a non-null parent.
    View root = inflater.inflate(R.layout.sub_query_number_range, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubQueryNumberRangeBinding bind(@NonNull View rootView) {
    // Assigned just before each lookup, so a break leaves the failing id in place for the message.
    int id;
    missingId: {
      id = R.id.etNumberMax;
      EditText etNumberMax = ViewBindings.findChildViewById(rootView, id);
      if (etNumberMax == null) {
        break missingId;
      }

      id = R.id.etNumberMin;
      EditText etNumberMin = ViewBindings.findChildViewById(rootView, id);
      if (etNumberMin == null) {
        break missingId;
      }

      id = R.id.vDateRangeSeparator;
      View vDateRangeSeparator = ViewBindings.findChildViewById(rootView, id);
      if (vDateRangeSeparator == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; any other type throws
      // ClassCastException.
      return new SubQueryNumberRangeBinding((ConstraintLayout) rootView, etNumberMax, etNumberMin,
          vDateRangeSeparator);
    }
    // Reached only when a lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
