/*
 * Wraps the field_multiline_text_input layout, exposing its single ClearableEditText as a typed
 * final field. inflate creates the layout and passes the root to bind, which finds the text field
 * by id and throws NullPointerException with its resource name if it is absent.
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
import com.pelvonia.hawking.views.ClearableEditText;

public final class FieldMultilineTextInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ClearableEditText etTextField;

  private FieldMultilineTextInputBinding(@NonNull ConstraintLayout rootView,
      @NonNull ClearableEditText etTextField) {
    this.rootView = rootView;
    this.etTextField = etTextField;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldMultilineTextInputBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root is neither attached nor given parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldMultilineTextInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps the inflater from attaching; the explicit addView below does it and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.field_multiline_text_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldMultilineTextInputBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.etTextField;
      // The lookup result is cast to ClearableEditText on assignment, so another view type under
      // this id throws ClassCastException.
      ClearableEditText etTextField = ViewBindings.findChildViewById(rootView, id);
      if (etTextField == null) {
        break missingId;
      }

      return new FieldMultilineTextInputBinding((ConstraintLayout) rootView, etTextField);
    }
    // With one lookup, id here can only be R.id.etTextField.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
