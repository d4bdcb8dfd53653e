/*
 * Binds the sub_query_abstract_date_range layout: a ConstraintLayout root with start and end
 * groups, an ImageButton and a TextView for each side, and a separator view. inflate builds the
 * hierarchy, and bind resolves all seven children by id before the private constructor stores
 * them. Callers reach every part through public final fields and the root through getRoot.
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

public final class SubQueryAbstractDateRangeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Lookups search every level below the root, so the triggers and labels are found whether or not
   * they sit inside clRangeStart or clRangeEnd.
   */
  @NonNull
  public final ConstraintLayout clRangeEnd;

  @NonNull
  public final ConstraintLayout clRangeStart;

  @NonNull
  public final ImageButton ibDateRangeEndPickerTrigger;

  @NonNull
  public final ImageButton ibDateRangeStartPickerTrigger;

  @NonNull
  public final TextView tvDateRangeEndLabel;

  @NonNull
  public final TextView tvDateRangeStartLabel;

  /**
   * Plain View type, so any view class under this id is accepted.
   */
  @NonNull
  public final View vDateRangeSeparator;

  private SubQueryAbstractDateRangeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clRangeEnd, @NonNull ConstraintLayout clRangeStart,
      @NonNull ImageButton ibDateRangeEndPickerTrigger,
      @NonNull ImageButton ibDateRangeStartPickerTrigger, @NonNull TextView tvDateRangeEndLabel,
      @NonNull TextView tvDateRangeStartLabel, @NonNull View vDateRangeSeparator) {
    this.rootView = rootView;
    this.clRangeEnd = clRangeEnd;
    this.clRangeStart = clRangeStart;
    this.ibDateRangeEndPickerTrigger = ibDateRangeEndPickerTrigger;
    this.ibDateRangeStartPickerTrigger = ibDateRangeStartPickerTrigger;
    this.tvDateRangeEndLabel = tvDateRangeEndLabel;
    this.tvDateRangeStartLabel = tvDateRangeStartLabel;
    this.vDateRangeSeparator = vDateRangeSeparator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubQueryAbstractDateRangeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubQueryAbstractDateRangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false; when attachToParent is true, addView below attaches the root,
    // which requires parent to be non-null.
    View root = inflater.inflate(R.layout.sub_query_abstract_date_range, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubQueryAbstractDateRangeBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id, which names the view in the error.
    int id;
    // Each end-side view is checked before its start-side twin, so if tvDateRangeEndLabel and
    // tvDateRangeStartLabel were both missing, the message would name tvDateRangeEndLabel;
    // vDateRangeSeparator is checked last.
    missingId: {
      id = R.id.clRangeEnd;
      ConstraintLayout clRangeEnd = ViewBindings.findChildViewById(rootView, id);
      if (clRangeEnd == null) {
        break missingId;
      }

      id = R.id.clRangeStart;
      ConstraintLayout clRangeStart = ViewBindings.findChildViewById(rootView, id);
      if (clRangeStart == null) {
        break missingId;
      }

      id = R.id.ibDateRangeEndPickerTrigger;
      ImageButton ibDateRangeEndPickerTrigger = ViewBindings.findChildViewById(rootView, id);
      if (ibDateRangeEndPickerTrigger == null) {
        break missingId;
      }

      id = R.id.ibDateRangeStartPickerTrigger;
      ImageButton ibDateRangeStartPickerTrigger = ViewBindings.findChildViewById(rootView, id);
      if (ibDateRangeStartPickerTrigger == null) {
        break missingId;
      }

      id = R.id.tvDateRangeEndLabel;
      TextView tvDateRangeEndLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDateRangeEndLabel == null) {
        break missingId;
      }

      id = R.id.tvDateRangeStartLabel;
      TextView tvDateRangeStartLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDateRangeStartLabel == null) {
        break missingId;
      }

      id = R.id.vDateRangeSeparator;
      View vDateRangeSeparator = ViewBindings.findChildViewById(rootView, id);
      if (vDateRangeSeparator == null) {
        break missingId;
      }

      // Casting the root last means a wrong root type with all seven children present throws
      // ClassCastException, not the missing-view error.
      return new SubQueryAbstractDateRangeBinding((ConstraintLayout) rootView, clRangeEnd,
          clRangeStart, ibDateRangeEndPickerTrigger, ibDateRangeStartPickerTrigger,
          tvDateRangeEndLabel, tvDateRangeStartLabel, vDateRangeSeparator);
    }
    // Reached only by a break; the resource name, such as
    // com.pelvonia.hawking:id/vDateRangeSeparator, tells which child is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
