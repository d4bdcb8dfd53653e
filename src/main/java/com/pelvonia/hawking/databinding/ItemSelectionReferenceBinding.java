/*
 * Gives typed access to the item_selection_reference layout: a ConstraintLayout root with an
 * ImageView and a TextView. inflate creates the tree, attaches it by hand when asked, and calls
 * bind, which finds both children before building the binding.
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

public final class ItemSelectionReferenceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivCheckbox;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only bind calls this, so both view fields are non-null.
   */
  private ItemSelectionReferenceBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivCheckbox, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivCheckbox = ivCheckbox;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSelectionReferenceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates unattached so bind gets the layout's root, then adds it to parent only if
   * attachToParent is true; attaching needs a non-null parent.
   */
  @NonNull
  public static ItemSelectionReferenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_selection_reference, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * ivCheckbox is searched before tvTitle; if both are missing, only ivCheckbox is reported.
   */
  @NonNull
  public static ItemSelectionReferenceBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.ivCheckbox;
      ImageView ivCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckbox == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout makes this cast throw ClassCastException.
      return new ItemSelectionReferenceBinding((ConstraintLayout) rootView, ivCheckbox, tvTitle);
    }
    // Runs only after a break, with id naming the missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
