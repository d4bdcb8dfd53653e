/*
 * Holds typed references to the sub_query_number_range_selection layout. Its ConstraintLayout root
 * holds a start group and an end group, each a ConstraintLayout with a label TextView and a picker
 * ImageButton, plus a separator view between them. inflate builds the tree and delegates to bind.
 * bind looks up all seven children, in the order the ids appear, before constructing. Because the
 * constructor is private, every instance has non-null fields, and a missing child ends in an
 * exception that names it.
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

public final class SubQueryNumberRangeSelectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Containers for the two ends. The Start and End fields pair up, with one label and one picker
   * button each.
   */
  @NonNull
  public final ConstraintLayout clRangeEnd;

  @NonNull
  public final ConstraintLayout clRangeStart;

  @NonNull
  public final ImageButton ibNumberRangeEndPickerTrigger;

  @NonNull
  public final ImageButton ibNumberRangeStartPickerTrigger;

  @NonNull
  public final TextView tvNumberRangeEndLabel;

  @NonNull
  public final TextView tvNumberRangeStartLabel;

  /**
   * Typed as plain View, so any view kind with this id satisfies bind.
   */
  @NonNull
  public final View vNumberRangeSeparator;

  /**
   * Private, so instances come only from bind after every child has been found.
   */
  private SubQueryNumberRangeSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clRangeEnd, @NonNull ConstraintLayout clRangeStart,
      @NonNull ImageButton ibNumberRangeEndPickerTrigger,
      @NonNull ImageButton ibNumberRangeStartPickerTrigger, @NonNull TextView tvNumberRangeEndLabel,
      @NonNull TextView tvNumberRangeStartLabel, @NonNull View vNumberRangeSeparator) {
    this.rootView = rootView;
    this.clRangeEnd = clRangeEnd;
    this.clRangeStart = clRangeStart;
    this.ibNumberRangeEndPickerTrigger = ibNumberRangeEndPickerTrigger;
    this.ibNumberRangeStartPickerTrigger = ibNumberRangeStartPickerTrigger;
    this.tvNumberRangeEndLabel = tvNumberRangeEndLabel;
    this.tvNumberRangeStartLabel = tvNumberRangeStartLabel;
    this.vNumberRangeSeparator = vNumberRangeSeparator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubQueryNumberRangeSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent, so the result is detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubQueryNumberRangeSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater only borrows the parent's layout params. The explicit addView
    // below needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.sub_query_number_range_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubQueryNumberRangeSelectionBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up. After a break, that is the first id not found.
    int id;
    missingId: {
      // Containers come first, then buttons, then labels, then the separator, with End before
      // Start. When several children are missing, the first one in this order is reported.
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

      id = R.id.ibNumberRangeEndPickerTrigger;
      ImageButton ibNumberRangeEndPickerTrigger = ViewBindings.findChildViewById(rootView, id);
      if (ibNumberRangeEndPickerTrigger == null) {
        break missingId;
      }

      id = R.id.ibNumberRangeStartPickerTrigger;
      ImageButton ibNumberRangeStartPickerTrigger = ViewBindings.findChildViewById(rootView, id);
      if (ibNumberRangeStartPickerTrigger == null) {
        break missingId;
      }

      id = R.id.tvNumberRangeEndLabel;
      TextView tvNumberRangeEndLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvNumberRangeEndLabel == null) {
        break missingId;
      }

      id = R.id.tvNumberRangeStartLabel;
      TextView tvNumberRangeStartLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvNumberRangeStartLabel == null) {
        break missingId;
      }

      // Final lookup. Falling through to the return means all seven children exist.
      id = R.id.vNumberRangeSeparator;
      View vNumberRangeSeparator = ViewBindings.findChildViewById(rootView, id);
      if (vNumberRangeSeparator == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new SubQueryNumberRangeSelectionBinding((ConstraintLayout) rootView, clRangeEnd,
          clRangeStart, ibNumberRangeEndPickerTrigger, ibNumberRangeStartPickerTrigger,
          tvNumberRangeEndLabel, tvNumberRangeStartLabel, vNumberRangeSeparator);
    }
    // Reached only through a break. The numeric id is turned into its resource name for the error
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
