/*
 * Wraps the views of field_abstract_label_input: a ConstraintLayout root, a nested
 * ConstraintLayout for the label, two ImageViews and a label TextView. inflate builds the tree and
 * hands it to bind, which resolves the children by ID in a fixed order and throws on the first one
 * absent. The root is reachable twice, through getRoot and through the public
 * clAbstractLabelInputContainer field, and both return the same view object.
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

public final class FieldAbstractLabelInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clAbstractLabelInputContainer;

  @NonNull
  public final ConstraintLayout clLabel;

  @NonNull
  public final ImageView ibSelectIcon;

  @NonNull
  public final ImageView ivAuxiliaryIcon;

  @NonNull
  public final TextView tvLabel;

  private FieldAbstractLabelInputBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clAbstractLabelInputContainer, @NonNull ConstraintLayout clLabel,
      @NonNull ImageView ibSelectIcon, @NonNull ImageView ivAuxiliaryIcon,
      @NonNull TextView tvLabel) {
    this.rootView = rootView;
    this.clAbstractLabelInputContainer = clAbstractLabelInputContainer;
    this.clLabel = clLabel;
    this.ibSelectIcon = ibSelectIcon;
    this.ivAuxiliaryIcon = ivAuxiliaryIcon;
    this.tvLabel = tvLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldAbstractLabelInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldAbstractLabelInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only shapes the root's layout params; adding happens
    // below, and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.field_abstract_label_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldAbstractLabelInputBinding bind(@NonNull View rootView) {
    // id is set just before each lookup so the failure path can name exactly the view that was not
    // found.
    int id;
    missingId: {
      // The container is the root itself, not a looked-up child. The cast runs before any lookup,
      // so a root of another type throws ClassCastException even if every child exists. This step
      // never breaks out, so id being unset here is harmless.
      ConstraintLayout clAbstractLabelInputContainer = (ConstraintLayout) rootView;

      id = R.id.clLabel;
      ConstraintLayout clLabel = ViewBindings.findChildViewById(rootView, id);
      if (clLabel == null) {
        break missingId;
      }

      id = R.id.ibSelectIcon;
      // The returned view is cast to the variable's type, so a view with this ID but of another
      // class throws ClassCastException rather than being reported as missing.
      ImageView ibSelectIcon = ViewBindings.findChildViewById(rootView, id);
      if (ibSelectIcon == null) {
        break missingId;
      }

      id = R.id.ivAuxiliaryIcon;
      ImageView ivAuxiliaryIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAuxiliaryIcon == null) {
        break missingId;
      }

      id = R.id.tvLabel;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      // The same root object fills both the private root and the public container field.
      return new FieldAbstractLabelInputBinding((ConstraintLayout) rootView,
          clAbstractLabelInputContainer, clLabel, ibSelectIcon, ivAuxiliaryIcon, tvLabel);
    }
    // Reached only through a break; getResourceName turns the numeric ID into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
