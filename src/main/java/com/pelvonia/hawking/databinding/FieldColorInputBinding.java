/*
 * Holds the views of the field_color_input layout: a ConstraintLayout root, a select-icon
 * ImageView, a RoundedImageView for the colour value and a label TextView. The inflate methods
 * build the tree and delegate to bind. bind looks the three children up by ID in order, throws a
 * NullPointerException naming the first one missing, and otherwise wraps them with the root.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;
import com.makeramen.roundedimageview.RoundedImageView;

public final class FieldColorInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ibSelectIcon;

  @NonNull
  public final RoundedImageView ivColorValue;

  @NonNull
  public final TextView tvLabel;

  private FieldColorInputBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ibSelectIcon, @NonNull RoundedImageView ivColorValue,
      @NonNull TextView tvLabel) {
    this.rootView = rootView;
    this.ibSelectIcon = ibSelectIcon;
    this.ivColorValue = ivColorValue;
    this.tvLabel = tvLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldColorInputBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root's layout_ attributes are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldColorInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the root is only given layout params by the parent; the addView
    // below needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.field_color_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldColorInputBinding bind(@NonNull View rootView) {
    // id is updated before each search so a break always leaves the failing ID in it; e.g. if
    // ivColorValue is absent, tvLabel is never looked up and the message names ivColorValue.
    int id;
    missingId: {
      id = R.id.ibSelectIcon;
      ImageView ibSelectIcon = ViewBindings.findChildViewById(rootView, id);
      if (ibSelectIcon == null) {
        break missingId;
      }

      id = R.id.ivColorValue;
      // The found view is cast to RoundedImageView on assignment, so a view with this ID of a
      // plain ImageView class throws ClassCastException.
      RoundedImageView ivColorValue = ViewBindings.findChildViewById(rootView, id);
      if (ivColorValue == null) {
        break missingId;
      }

      id = R.id.tvLabel;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      // The root is cast only after every lookup has succeeded, so a wrong root type is reported
      // after any missing child.
      return new FieldColorInputBinding((ConstraintLayout) rootView, ibSelectIcon, ivColorValue,
          tvLabel);
    }
    // Reached only through a break; converts the numeric ID to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
