/*
 * Wraps the field_slider_input_label_space layout, whose root is a single Space view, so the
 * binding keeps no child references and getRoot is its only accessor. bind performs no id lookups.
 * It rejects a null view and casts the rest to Space.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pelvonia.hawking.R;

public final class FieldSliderInputLabelSpaceBinding implements ViewBinding {
  @NonNull
  private final Space rootView;

  private FieldSliderInputLabelSpaceBinding(@NonNull Space rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Space getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldSliderInputLabelSpaceBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the Space gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldSliderInputLabelSpaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added to parent only by the following step, so attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.field_slider_input_label_space, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldSliderInputLabelSpaceBinding bind(@NonNull View rootView) {
    // A cast lets null through, so without this check a null argument would be stored as the root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A non-null view of a class other than Space or its subclasses throws ClassCastException
    // here.
    return new FieldSliderInputLabelSpaceBinding((Space) rootView);
  }
}
