/*
 * Holds typed references to the sub_query_date_time_range layout, whose LinearLayout root contains
 * a min group and a max group plus a separator view. Each group has a ConstraintLayout container,
 * date and time LinearLayouts, date and time labels and date and time picker buttons. inflate
 * creates the tree and passes it to bind. bind resolves all fifteen children before the private
 * constructor runs, so every public field is non-null; if any child is absent, bind throws with
 * the name of the first missing one.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class SubQueryDateTimeRangeBinding implements ViewBinding {
  /**
   * The root is a LinearLayout here, not a ConstraintLayout as in the single date/time binding,
   * and getRoot returns that type.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The Max and Min fields mirror each other, with one view of each kind per end of the range.
   */
  @NonNull
  public final ConstraintLayout clDateTimeMax;

  @NonNull
  public final ConstraintLayout clDateTimeMin;

  @NonNull
  public final ImageButton ibDateMaxPickerTrigger;

  @NonNull
  public final ImageButton ibDateMinPickerTrigger;

  @NonNull
  public final ImageButton ibTimeMaxPickerTrigger;

  @NonNull
  public final ImageButton ibTimeMinPickerTrigger;

  @NonNull
  public final LinearLayout llDateMax;

  @NonNull
  public final LinearLayout llDateMin;

  @NonNull
  public final LinearLayout llTimeMax;

  @NonNull
  public final LinearLayout llTimeMin;

  @NonNull
  public final TextView tvDateMaxLabel;

  @NonNull
  public final TextView tvDateMinLabel;

  @NonNull
  public final TextView tvTimeMaxLabel;

  @NonNull
  public final TextView tvTimeMinLabel;

  /**
   * Kept as a plain View, so it gets no narrower type check than View.
   */
  @NonNull
  public final View vDateRangeSeparator;

  /**
   * Private, so bind is the only path to an instance and it passes only non-null views.
   */
  private SubQueryDateTimeRangeBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout clDateTimeMax, @NonNull ConstraintLayout clDateTimeMin,
      @NonNull ImageButton ibDateMaxPickerTrigger, @NonNull ImageButton ibDateMinPickerTrigger,
      @NonNull ImageButton ibTimeMaxPickerTrigger, @NonNull ImageButton ibTimeMinPickerTrigger,
      @NonNull LinearLayout llDateMax, @NonNull LinearLayout llDateMin,
      @NonNull LinearLayout llTimeMax, @NonNull LinearLayout llTimeMin,
      @NonNull TextView tvDateMaxLabel, @NonNull TextView tvDateMinLabel,
      @NonNull TextView tvTimeMaxLabel, @NonNull TextView tvTimeMinLabel,
      @NonNull View vDateRangeSeparator) {
    this.rootView = rootView;
    this.clDateTimeMax = clDateTimeMax;
    this.clDateTimeMin = clDateTimeMin;
    this.ibDateMaxPickerTrigger = ibDateMaxPickerTrigger;
    this.ibDateMinPickerTrigger = ibDateMinPickerTrigger;
    this.ibTimeMaxPickerTrigger = ibTimeMaxPickerTrigger;
    this.ibTimeMinPickerTrigger = ibTimeMinPickerTrigger;
    this.llDateMax = llDateMax;
    this.llDateMin = llDateMin;
    this.llTimeMax = llTimeMax;
    this.llTimeMin = llTimeMin;
    this.tvDateMaxLabel = tvDateMaxLabel;
    this.tvDateMinLabel = tvDateMinLabel;
    this.tvTimeMaxLabel = tvTimeMaxLabel;
    this.tvTimeMinLabel = tvTimeMinLabel;
    this.vDateRangeSeparator = vDateRangeSeparator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubQueryDateTimeRangeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, which leaves the root unattached and without container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubQueryDateTimeRangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives false so the parent only shapes the layout params. The add is done by
    // hand below, which means attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.sub_query_date_time_range, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubQueryDateTimeRangeBinding bind(@NonNull View rootView) {
    // Updated before every lookup, so a break leaves the id of the child that was just found
    // missing.
    int id;
    missingId: {
      // Lookups run containers first, then buttons, layouts and labels, with max before min in
      // each. When several children are missing, this order decides which id the error names.
      id = R.id.clDateTimeMax;
      ConstraintLayout clDateTimeMax = ViewBindings.findChildViewById(rootView, id);
      if (clDateTimeMax == null) {
        break missingId;
      }

      id = R.id.clDateTimeMin;
      ConstraintLayout clDateTimeMin = ViewBindings.findChildViewById(rootView, id);
      if (clDateTimeMin == null) {
        break missingId;
      }

      id = R.id.ibDateMaxPickerTrigger;
      ImageButton ibDateMaxPickerTrigger = ViewBindings.findChildViewById(rootView, id);
      if (ibDateMaxPickerTrigger == null) {
        break missingId;
      }

      id = R.id.ibDateMinPickerTrigger;
      ImageButton ibDateMinPickerTrigger = ViewBindings.findChildViewById(rootView, id);
      if (ibDateMinPickerTrigger == null) {
        break missingId;
      }

      id = R.id.ibTimeMaxPickerTrigger;
      ImageButton ibTimeMaxPickerTrigger = ViewBindings.findChildViewById(rootView, id);
      if (ibTimeMaxPickerTrigger == null) {
        break missingId;
      }

      id = R.id.ibTimeMinPickerTrigger;
      ImageButton ibTimeMinPickerTrigger = ViewBindings.findChildViewById(rootView, id);
      if (ibTimeMinPickerTrigger == null) {
        break missingId;
      }

      id = R.id.llDateMax;
      LinearLayout llDateMax = ViewBindings.findChildViewById(rootView, id);
      if (llDateMax == null) {
        break missingId;
      }

      id = R.id.llDateMin;
      LinearLayout llDateMin = ViewBindings.findChildViewById(rootView, id);
      if (llDateMin == null) {
        break missingId;
      }

      id = R.id.llTimeMax;
      LinearLayout llTimeMax = ViewBindings.findChildViewById(rootView, id);
      if (llTimeMax == null) {
        break missingId;
      }

      id = R.id.llTimeMin;
      LinearLayout llTimeMin = ViewBindings.findChildViewById(rootView, id);
      if (llTimeMin == null) {
        break missingId;
      }

      id = R.id.tvDateMaxLabel;
      TextView tvDateMaxLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDateMaxLabel == null) {
        break missingId;
      }

      id = R.id.tvDateMinLabel;
      TextView tvDateMinLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDateMinLabel == null) {
        break missingId;
      }

      id = R.id.tvTimeMaxLabel;
      TextView tvTimeMaxLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeMaxLabel == null) {
        break missingId;
      }

      id = R.id.tvTimeMinLabel;
      TextView tvTimeMinLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeMinLabel == null) {
        break missingId;
      }

      // Last check. Reaching the return below means all fifteen lookups succeeded.
      id = R.id.vDateRangeSeparator;
      View vDateRangeSeparator = ViewBindings.findChildViewById(rootView, id);
      if (vDateRangeSeparator == null) {
        break missingId;
      }

      // A root that is not a LinearLayout makes this cast throw ClassCastException after all
      // lookups succeed.
      return new SubQueryDateTimeRangeBinding((LinearLayout) rootView, clDateTimeMax,
          clDateTimeMin, ibDateMaxPickerTrigger, ibDateMinPickerTrigger, ibTimeMaxPickerTrigger,
          ibTimeMinPickerTrigger, llDateMax, llDateMin, llTimeMax, llTimeMin, tvDateMaxLabel,
          tvDateMinLabel, tvTimeMaxLabel, tvTimeMinLabel, vDateRangeSeparator);
    }
    // Converts the numeric id into its resource name so the NullPointerException message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
