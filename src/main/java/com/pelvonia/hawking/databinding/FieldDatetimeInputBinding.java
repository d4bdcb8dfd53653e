/*
 * Holds the views of the field_datetime_input layout: a LinearLayout root, two ClearableEditText
 * fields for date and time, an ImageButton for each and a placeholder TextView. inflate creates
 * the tree and hands it to bind. bind searches the five children by ID in a fixed order, date
 * field, time field, date button, time button, placeholder, and stops at the first one absent.
 * With all five found, it casts the root and returns the holder.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;
import com.pelvonia.hawking.views.ClearableEditText;

public final class FieldDatetimeInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ClearableEditText etDateField;

  @NonNull
  public final ClearableEditText etTimeField;

  @NonNull
  public final ImageButton ibDatePickerTrigger;

  @NonNull
  public final ImageButton ibTimePickerTrigger;

  @NonNull
  public final TextView tvDateTimePlaceholder;

  private FieldDatetimeInputBinding(@NonNull LinearLayout rootView,
      @NonNull ClearableEditText etDateField, @NonNull ClearableEditText etTimeField,
      @NonNull ImageButton ibDatePickerTrigger, @NonNull ImageButton ibTimePickerTrigger,
      @NonNull TextView tvDateTimePlaceholder) {
    this.rootView = rootView;
    this.etDateField = etDateField;
    this.etTimeField = etTimeField;
    this.ibDatePickerTrigger = ibDatePickerTrigger;
    this.ibTimePickerTrigger = ibTimePickerTrigger;
    this.tvDateTimePlaceholder = tvDateTimePlaceholder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldDatetimeInputBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout params from the layout are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldDatetimeInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params; the root is attached afterwards when asked,
    // which fails at addView if the parent is null.
    View root = inflater.inflate(R.layout.field_datetime_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldDatetimeInputBinding bind(@NonNull View rootView) {
    // id always holds the ID under search, so only the first missing view is reported; e.g. if
    // both picker buttons are missing, the message names ibDatePickerTrigger alone because the
    // search ends there.
    int id;
    missingId: {
      id = R.id.etDateField;
      // The match is cast to ClearableEditText on assignment, so a view with this ID of another
      // class throws ClassCastException rather than being treated as missing.
      ClearableEditText etDateField = ViewBindings.findChildViewById(rootView, id);
      if (etDateField == null) {
        break missingId;
      }

      id = R.id.etTimeField;
      ClearableEditText etTimeField = ViewBindings.findChildViewById(rootView, id);
      if (etTimeField == null) {
        break missingId;
      }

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

      id = R.id.tvDateTimePlaceholder;
      TextView tvDateTimePlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (tvDateTimePlaceholder == null) {
        break missingId;
      }

      // The root cast comes last, so a root that is not a LinearLayout throws ClassCastException
      // only after all five children are found.
      return new FieldDatetimeInputBinding((LinearLayout) rootView, etDateField, etTimeField,
          ibDatePickerTrigger, ibTimePickerTrigger, tvDateTimePlaceholder);
    }
    // getResourceName turns the failed numeric ID into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
