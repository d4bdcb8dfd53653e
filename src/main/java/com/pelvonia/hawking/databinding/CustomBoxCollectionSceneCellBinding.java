/*
 * Binds the custom box collection cell, which holds a rounded background image, a gradient image,
 * a grid and a record-state icon. inflate builds the tree and passes it to bind. bind finds four
 * descendants by id in field order and stops at the first one that is absent. The root is cast to
 * ConstraintLayout only after all four are found.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;
import com.makeramen.roundedimageview.RoundedImageView;

public final class CustomBoxCollectionSceneCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RoundedImageView backgroundImageView;

  /**
   * Found by id, so the layout must give this view the glCustomCell id. A view of another type
   * fails the assignment in bind with a ClassCastException.
   */
  @NonNull
  public final GridLayout glCustomCell;

  @NonNull
  public final ImageView gradient;

  @NonNull
  public final ImageView ivRecordState;

  private CustomBoxCollectionSceneCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoundedImageView backgroundImageView, @NonNull GridLayout glCustomCell,
      @NonNull ImageView gradient, @NonNull ImageView ivRecordState) {
    this.rootView = rootView;
    this.backgroundImageView = backgroundImageView;
    this.glCustomCell = glCustomCell;
    this.gradient = gradient;
    this.ivRecordState = ivRecordState;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomBoxCollectionSceneCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomBoxCollectionSceneCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the cell view itself; the parent, when given, only supplies its
    // layout params.
    View root = inflater.inflate(R.layout.custom_box_collection_scene_cell, parent, false);
    if (attachToParent) {
      // A non-null parent is required whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomBoxCollectionSceneCellBinding bind(@NonNull View rootView) {
    // A missing view leaves the block early so the exception below can name its id.
    int id;
    // If gradient and ivRecordState are both absent, gradient is reported because it is checked
    // first.
    missingId: {
      id = R.id.backgroundImageView;
      RoundedImageView backgroundImageView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImageView == null) {
        break missingId;
      }

      id = R.id.glCustomCell;
      GridLayout glCustomCell = ViewBindings.findChildViewById(rootView, id);
      if (glCustomCell == null) {
        break missingId;
      }

      id = R.id.gradient;
      ImageView gradient = ViewBindings.findChildViewById(rootView, id);
      if (gradient == null) {
        break missingId;
      }

      id = R.id.ivRecordState;
      ImageView ivRecordState = ViewBindings.findChildViewById(rootView, id);
      if (ivRecordState == null) {
        break missingId;
      }

      // The root cast comes last, so a wrong root type shows up only after every child was found.
      return new CustomBoxCollectionSceneCellBinding((ConstraintLayout) rootView,
          backgroundImageView, glCustomCell, gradient, ivRecordState);
    }
    // Names the first missing view's id in the form package:id/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
