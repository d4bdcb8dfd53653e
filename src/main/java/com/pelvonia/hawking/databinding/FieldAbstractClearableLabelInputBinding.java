/*
 * Binds the field_abstract_clearable_label_input layout: a ConstraintLayout root with an EditText,
 * clear and edit icons and a label. Either inflate overload inflates the layout and passes the
 * root to bind. bind locates the four children in order and returns a binding only if all exist;
 * otherwise it throws a NullPointerException with the resource name of the first missing one.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class FieldAbstractClearableLabelInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText etTextField;

  @NonNull
  public final ImageView ivClearIcon;

  @NonNull
  public final ImageView ivEditIcon;

  @NonNull
  public final TextView tvLabel;

  private FieldAbstractClearableLabelInputBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText etTextField, @NonNull ImageView ivClearIcon, @NonNull ImageView ivEditIcon,
      @NonNull TextView tvLabel) {
    this.rootView = rootView;
    this.etTextField = etTextField;
    this.ivClearIcon = ivClearIcon;
    this.ivEditIcon = ivEditIcon;
    this.tvLabel = tvLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldAbstractClearableLabelInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldAbstractClearableLabelInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the root is added to parent only through the addView
    // below. That path needs parent to be non-null.
    View root = inflater.inflate(R.layout.field_abstract_clearable_label_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldAbstractClearableLabelInputBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Order is etTextField, ivClearIcon, ivEditIcon, tvLabel. If ivEditIcon and tvLabel are both
    // absent, the break happens at ivEditIcon and that ID is reported.
    missingId: {
      id = R.id.etTextField;
      EditText etTextField = ViewBindings.findChildViewById(rootView, id);
      if (etTextField == null) {
        break missingId;
      }

      id = R.id.ivClearIcon;
      ImageView ivClearIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivClearIcon == null) {
        break missingId;
      }

      id = R.id.ivEditIcon;
      ImageView ivEditIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivEditIcon == null) {
        break missingId;
      }

      id = R.id.tvLabel;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, after all four
      // children were found.
      return new FieldAbstractClearableLabelInputBinding((ConstraintLayout) rootView, etTextField,
          ivClearIcon, ivEditIcon, tvLabel);
    }
    // getResourceName converts the failing int ID into the name used in the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
