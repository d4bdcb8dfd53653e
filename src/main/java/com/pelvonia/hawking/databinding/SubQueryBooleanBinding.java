/*
 * Binds the sub_query_boolean layout, whose root is a RadioGroup, and three AppCompatRadioButton
 * views below it. inflate creates the layout, then bind finds rbOff, rbOn and rbUnspecified in
 * that order and wraps them with the root. The binding stores references only and holds no check
 * state of its own.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class SubQueryBooleanBinding implements ViewBinding {
  @NonNull
  private final RadioGroup rootView;

  @NonNull
  public final AppCompatRadioButton rbOff;

  @NonNull
  public final AppCompatRadioButton rbOn;

  @NonNull
  public final AppCompatRadioButton rbUnspecified;

  private SubQueryBooleanBinding(@NonNull RadioGroup rootView,
      @NonNull AppCompatRadioButton rbOff, @NonNull AppCompatRadioButton rbOn,
      @NonNull AppCompatRadioButton rbUnspecified) {
    this.rootView = rootView;
    this.rbOff = rbOff;
    this.rbOn = rbOn;
    this.rbUnspecified = rbUnspecified;
  }

  @Override
  @NonNull
  public RadioGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static SubQueryBooleanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubQueryBooleanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached; with attachToParent true, addView attaches it and a null parent
    // would throw NullPointerException.
    View root = inflater.inflate(R.layout.sub_query_boolean, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubQueryBooleanBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id, which names the view in the error.
    int id;
    // If rbOn and rbUnspecified were both missing, the break after rbOn leaves id at R.id.rbOn and
    // only that view is named.
    missingId: {
      id = R.id.rbOff;
      AppCompatRadioButton rbOff = ViewBindings.findChildViewById(rootView, id);
      if (rbOff == null) {
        break missingId;
      }

      id = R.id.rbOn;
      AppCompatRadioButton rbOn = ViewBindings.findChildViewById(rootView, id);
      if (rbOn == null) {
        break missingId;
      }

      id = R.id.rbUnspecified;
      AppCompatRadioButton rbUnspecified = ViewBindings.findChildViewById(rootView, id);
      if (rbUnspecified == null) {
        break missingId;
      }

      // A root that is not a RadioGroup throws ClassCastException here, after all three buttons
      // are found.
      return new SubQueryBooleanBinding((RadioGroup) rootView, rbOff, rbOn, rbUnspecified);
    }
    // Reached only after a break, with id still holding the missing view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
