/*
 * Gives typed access to the item_selection_color layout: a ConstraintLayout root with an
 * ImageView, a makeramen RoundedImageView and a TextView. The inflate overloads create the tree,
 * attach it only on request, and pass the root to bind. bind resolves the three children in order
 * and builds the binding only when all are found.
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

/**
 * Every instance comes from bind, so ivCheckbox, ivColorValue and tvColorLabel are never null.
 */
public final class ItemSelectionColorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivCheckbox;

  @NonNull
  public final RoundedImageView ivColorValue;

  @NonNull
  public final TextView tvColorLabel;

  /**
   * Only bind calls this, after its three lookups.
   */
  private ItemSelectionColorBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivCheckbox,
      @NonNull RoundedImageView ivColorValue, @NonNull TextView tvColorLabel) {
    this.rootView = rootView;
    this.ivCheckbox = ivCheckbox;
    this.ivColorValue = ivColorValue;
    this.tvColorLabel = tvColorLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSelectionColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated with attachToRoot false and added with addView when requested, so bind
   * always gets the root; parent must be non-null in that case.
   */
  @NonNull
  public static ItemSelectionColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_selection_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches ivCheckbox, ivColorValue and tvColorLabel in that order; for example, a layout
   * missing only tvColorLabel passes the first two lookups and then fails with tvColorLabel's
   * resource name.
   */
  @NonNull
  public static ItemSelectionColorBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.ivCheckbox;
      ImageView ivCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckbox == null) {
        break missingId;
      }

      id = R.id.ivColorValue;
      RoundedImageView ivColorValue = ViewBindings.findChildViewById(rootView, id);
      if (ivColorValue == null) {
        break missingId;
      }

      id = R.id.tvColorLabel;
      TextView tvColorLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvColorLabel == null) {
        break missingId;
      }

      // The cast needs a ConstraintLayout root; other types throw ClassCastException.
      return new ItemSelectionColorBinding((ConstraintLayout) rootView, ivCheckbox, ivColorValue,
          tvColorLabel);
    }
    // id was last set to the lookup that came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
