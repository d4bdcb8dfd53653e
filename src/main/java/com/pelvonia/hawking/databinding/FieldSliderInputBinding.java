/*
 * Inflates or wraps the field_slider_input layout, exposing its ConstraintLayout root and the
 * project's SliderView child, slider. Both inflate overloads end in bind. bind requires slider to
 * be present and throws, naming its id, when it is not.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;
import com.pelvonia.hawking.views.SliderView;

public final class FieldSliderInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SliderView slider;

  private FieldSliderInputBinding(@NonNull ConstraintLayout rootView,
      @NonNull SliderView slider) {
    this.rootView = rootView;
    this.slider = slider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldSliderInputBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false leave the root detached, with no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldSliderInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the addView below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.field_slider_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldSliderInputBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be named in the error.
    int id;
    // There is a single lookup, so the only id the error can name here is R.id.slider.
    missingId: {
      id = R.id.slider;
      // The result is assigned to a SliderView, so a view with this id of another class throws
      // ClassCastException rather than reaching the null check.
      SliderView slider = ViewBindings.findChildViewById(rootView, id);
      if (slider == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout makes this cast throw ClassCastException.
      return new FieldSliderInputBinding((ConstraintLayout) rootView, slider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
