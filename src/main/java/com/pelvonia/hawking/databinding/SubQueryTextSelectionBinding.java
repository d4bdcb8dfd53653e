/*
 * Holds typed references to the sub_query_text_selection layout: a ConstraintLayout root with a
 * text label and a picker button. inflate builds the tree and hands it to bind. bind checks for
 * both children before constructing the binding, and throws with the missing id's resource name
 * otherwise.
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

public final class SubQueryTextSelectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Shares the R.id.ibPickerTrigger id with the number selection layout. bind searches only this
   * root, so the shared id is resolved independently here.
   */
  @NonNull
  public final ImageButton ibPickerTrigger;

  @NonNull
  public final TextView tvTextLabel;

  private SubQueryTextSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton ibPickerTrigger, @NonNull TextView tvTextLabel) {
    this.rootView = rootView;
    this.ibPickerTrigger = ibPickerTrigger;
    this.tvTextLabel = tvTextLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubQueryTextSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubQueryTextSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater uses the parent only for layout params. The addView below needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.sub_query_text_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubQueryTextSelectionBinding bind(@NonNull View rootView) {
    // Assigned before each lookup; after a break it still names the child that was missing.
    int id;
    missingId: {
      id = R.id.ibPickerTrigger;
      ImageButton ibPickerTrigger = ViewBindings.findChildViewById(rootView, id);
      if (ibPickerTrigger == null) {
        break missingId;
      }

      id = R.id.tvTextLabel;
      TextView tvTextLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvTextLabel == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new SubQueryTextSelectionBinding((ConstraintLayout) rootView, ibPickerTrigger,
          tvTextLabel);
    }
    // Reached only when a lookup returned null; the numeric id becomes a readable name in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
