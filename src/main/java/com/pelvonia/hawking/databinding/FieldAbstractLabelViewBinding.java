/*
 * Holds the views of the field_abstract_label_view layout: a ConstraintLayout root with two
 * ImageViews and a label TextView. The inflate methods create the tree from that layout and
 * delegate to bind. bind looks up the three children by ID in order and builds the holder only
 * when all of them exist. Otherwise it throws a NullPointerException naming the first missing ID.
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

public final class FieldAbstractLabelViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivAuxiliaryInteractiveIcon;

  @NonNull
  public final ImageView ivInteractiveIcon;

  @NonNull
  public final TextView tvLabel;

  private FieldAbstractLabelViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivAuxiliaryInteractiveIcon, @NonNull ImageView ivInteractiveIcon,
      @NonNull TextView tvLabel) {
    this.rootView = rootView;
    this.ivAuxiliaryInteractiveIcon = ivAuxiliaryInteractiveIcon;
    this.ivInteractiveIcon = ivInteractiveIcon;
    this.tvLabel = tvLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldAbstractLabelViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout params from the layout are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldAbstractLabelViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only provides layout params here; the root is added to it afterwards
    // when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.field_abstract_label_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldAbstractLabelViewBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID in id before searching, so leaving the block by break always
    // reports the ID that just failed; e.g. a missing ivInteractiveIcon stops the search before
    // tvLabel.
    int id;
    missingId: {
      id = R.id.ivAuxiliaryInteractiveIcon;
      // findChildViewById searches the root's descendants and returns the match cast to the target
      // type, so a wrongly typed view throws ClassCastException instead of reaching the
      // missing-view path.
      ImageView ivAuxiliaryInteractiveIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAuxiliaryInteractiveIcon == null) {
        break missingId;
      }

      id = R.id.ivInteractiveIcon;
      ImageView ivInteractiveIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivInteractiveIcon == null) {
        break missingId;
      }

      id = R.id.tvLabel;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      // The root cast happens last, so a wrong root type surfaces only once every child was found.
      return new FieldAbstractLabelViewBinding((ConstraintLayout) rootView,
          ivAuxiliaryInteractiveIcon, ivInteractiveIcon, tvLabel);
    }
    // getResourceName maps the numeric ID back to its resource name so the exception message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
