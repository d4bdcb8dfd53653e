/*
 * Holds the views of the field_abstract_date_input layout as one object, with typed public fields
 * for a ClearableEditText, a picker ImageButton and a placeholder TextView. Both inflate methods
 * build the view tree and pass it to bind, which finds each child by ID and returns the holder.
 * bind can also be called on a tree inflated elsewhere. It throws unless the root is a
 * LinearLayout and all three children are present.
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

public final class FieldAbstractDateInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ClearableEditText etInputField;

  @NonNull
  public final ImageButton ibPickerTrigger;

  @NonNull
  public final TextView tvInputPlaceholder;

  private FieldAbstractDateInputBinding(@NonNull LinearLayout rootView,
      @NonNull ClearableEditText etInputField, @NonNull ImageButton ibPickerTrigger,
      @NonNull TextView tvInputPlaceholder) {
    this.rootView = rootView;
    this.etInputField = etInputField;
    this.ibPickerTrigger = ibPickerTrigger;
    this.tvInputPlaceholder = tvInputPlaceholder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldAbstractDateInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldAbstractDateInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so it supplies layout params but receives
    // nothing yet; the view is added by hand only when asked, so attachToParent true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.field_abstract_date_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldAbstractDateInputBinding bind(@NonNull View rootView) {
    // id always holds the ID currently being looked up, so after a break it names the first
    // missing view; for example, if etInputField is found but ibPickerTrigger is not, the message
    // names ibPickerTrigger and tvInputPlaceholder is never searched.
    int id;
    missingId: {
      id = R.id.etInputField;
      ClearableEditText etInputField = ViewBindings.findChildViewById(rootView, id);
      if (etInputField == null) {
        break missingId;
      }

      id = R.id.ibPickerTrigger;
      ImageButton ibPickerTrigger = ViewBindings.findChildViewById(rootView, id);
      if (ibPickerTrigger == null) {
        break missingId;
      }

      id = R.id.tvInputPlaceholder;
      TextView tvInputPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (tvInputPlaceholder == null) {
        break missingId;
      }

      // The root is cast only after all children are found, so a root that is not a LinearLayout
      // throws ClassCastException.
      return new FieldAbstractDateInputBinding((LinearLayout) rootView, etInputField,
          ibPickerTrigger, tvInputPlaceholder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
