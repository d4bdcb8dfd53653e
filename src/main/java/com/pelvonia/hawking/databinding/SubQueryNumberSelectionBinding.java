/*
 * Holds typed references to the sub_query_number_selection layout: a ConstraintLayout root with a
 * number label and a picker button. inflate creates the tree and passes it to bind. bind finds
 * both children before constructing the binding, and throws with the missing id's name if one is
 * absent.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class SubQueryNumberSelectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Uses the R.id.ibPickerTrigger id, which is also bound in the text selection layout. Lookups
   * are scoped to this root, so the two layouts do not interfere.
   */
  @NonNull
  public final ImageButton ibPickerTrigger;

  @NonNull
  public final TextView tvNumberLabel;

  private SubQueryNumberSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton ibPickerTrigger, @NonNull TextView tvNumberLabel) {
    this.rootView = rootView;
    this.ibPickerTrigger = ibPickerTrigger;
    this.tvNumberLabel = tvNumberLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubQueryNumberSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubQueryNumberSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets false; the parent, if given, only supplies layout params. Attaching is
    // done below and needs a non-null parent.
    View root = inflater.inflate(R.layout.sub_query_number_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubQueryNumberSelectionBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it holds the id that was not found.
    int id;
    missingId: {
      id = R.id.ibPickerTrigger;
      ImageButton ibPickerTrigger = ViewBindings.findChildViewById(rootView, id);
      if (ibPickerTrigger == null) {
        break missingId;
      }

      id = R.id.tvNumberLabel;
      TextView tvNumberLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvNumberLabel == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new SubQueryNumberSelectionBinding((ConstraintLayout) rootView, ibPickerTrigger,
          tvNumberLabel);
    }
    // Turns the missing numeric id into a resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
