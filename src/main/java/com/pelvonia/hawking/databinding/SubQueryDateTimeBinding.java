/*
 * Holds typed references to the sub_query_date_time layout: a ConstraintLayout root with six
 * required children, which are a LinearLayout, a TextView label and an ImageButton for the date
 * and the same three for the time. Callers either call inflate, which builds the view tree and
 * hands it to bind, or pass an already inflated root straight to bind. An instance exists only
 * when bind found every child, and otherwise bind throws with the name of the missing id.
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

public final class SubQueryDateTimeBinding implements ViewBinding {
  /**
   * Root of the inflated tree, reachable only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton ibDatePickerTrigger;

  @NonNull
  public final ImageButton ibTimePickerTrigger;

  @NonNull
  public final LinearLayout llDate;

  @NonNull
  public final LinearLayout llTime;

  @NonNull
  public final TextView tvDateLabel;

  @NonNull
  public final TextView tvTimeLabel;

  private SubQueryDateTimeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton ibDatePickerTrigger, @NonNull ImageButton ibTimePickerTrigger,
      @NonNull LinearLayout llDate, @NonNull LinearLayout llTime, @NonNull TextView tvDateLabel,
      @NonNull TextView tvTimeLabel) {
    this.rootView = rootView;
    this.ibDatePickerTrigger = ibDatePickerTrigger;
    this.ibTimePickerTrigger = ibTimePickerTrigger;
    this.llDate = llDate;
    this.llTime = llTime;
    this.tvDateLabel = tvDateLabel;
    this.tvTimeLabel = tvTimeLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubQueryDateTimeBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root gets no layout params from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubQueryDateTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets false even when attaching, so the parent only supplies layout params and
    // the add happens below. attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.sub_query_date_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubQueryDateTimeBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it holds the id that was not found. With several
    // children missing, the lookup order decides which one is reported.
    int id;
    missingId: {
      id = R.id.ibDatePickerTrigger;
      ImageButton ibDatePickerTrigger = ViewBindings.findChildViewById(rootView, id);
      if (ibDatePickerTrigger == null) {
        break missingId;
      }

      id = R.id.ibTimePickerTrigger;
      ImageButton ibTimePickerTrigger = ViewBindings.findChildViewById(rootView, id);
      if (ibTimePickerTrigger == null) {
        break missingId;
      }

      id = R.id.llDate;
      LinearLayout llDate = ViewBindings.findChildViewById(rootView, id);
      if (llDate == null) {
        break missingId;
      }

      id = R.id.llTime;
      LinearLayout llTime = ViewBindings.findChildViewById(rootView, id);
      if (llTime == null) {
        break missingId;
      }

      id = R.id.tvDateLabel;
      TextView tvDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDateLabel == null) {
        break missingId;
      }

      id = R.id.tvTimeLabel;
      TextView tvTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeLabel == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a ConstraintLayout, even when every child was
      // found.
      return new SubQueryDateTimeBinding((ConstraintLayout) rootView, ibDatePickerTrigger,
          ibTimePickerTrigger, llDate, llTime, tvDateLabel, tvTimeLabel);
    }
    // Reached only through a break. getResourceName turns the numeric id into a readable name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
