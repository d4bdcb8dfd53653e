/*
 * Wraps the field_slider_input_label layout, whose root is itself a TextView, so the binding holds
 * no child references and getRoot returns that TextView. bind does no id lookups; it only rejects
 * a null view and casts.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pelvonia.hawking.R;

public final class FieldSliderInputLabelBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private FieldSliderInputLabelBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldSliderInputLabelBinding inflate(@NonNull LayoutInflater inflater) {
    // The root comes back detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldSliderInputLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The next step alone attaches the view, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.field_slider_input_label, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldSliderInputLabelBinding bind(@NonNull View rootView) {
    // Java lets null pass a cast, so without this check a null view would reach the constructor
    // and be kept as the root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A non-null view that is not a TextView makes this cast throw ClassCastException.
    return new FieldSliderInputLabelBinding((TextView) rootView);
  }
}
