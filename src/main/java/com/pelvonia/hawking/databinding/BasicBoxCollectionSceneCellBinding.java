/*
 * Binds the basic box collection cell layout, exposing its title, subtitle and description text
 * views, a rounded image and a record-state icon. inflate builds the tree and passes it to bind.
 * bind takes the root as-is, then finds six descendants by id and stops at the first one that is
 * absent. The root is held twice: as getRoot's value and as clBasicBoxCollectionSceneCell.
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

public final class BasicBoxCollectionSceneCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as rootView; bind assigns it from the root instead of searching for it.
   */
  @NonNull
  public final ConstraintLayout clBasicBoxCollectionSceneCell;

  @NonNull
  public final ConstraintLayout clLabels;

  /**
   * If the view with this id is of another type, the assignment in bind fails with a
   * ClassCastException.
   */
  @NonNull
  public final RoundedImageView imageView;

  @NonNull
  public final ImageView ivRecordState;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvSubTitle;

  @NonNull
  public final TextView tvTitle;

  private BasicBoxCollectionSceneCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clBasicBoxCollectionSceneCell,
      @NonNull ConstraintLayout clLabels, @NonNull RoundedImageView imageView,
      @NonNull ImageView ivRecordState, @NonNull TextView tvDescription,
      @NonNull TextView tvSubTitle, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.clBasicBoxCollectionSceneCell = clBasicBoxCollectionSceneCell;
    this.clLabels = clLabels;
    this.imageView = imageView;
    this.ivRecordState = ivRecordState;
    this.tvDescription = tvDescription;
    this.tvSubTitle = tvSubTitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BasicBoxCollectionSceneCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BasicBoxCollectionSceneCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view the cell itself; a given parent is used only for
    // its layout params.
    View root = inflater.inflate(R.layout.basic_box_collection_scene_cell, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent fails here, so callers that attach must pass the
      // container.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BasicBoxCollectionSceneCellBinding bind(@NonNull View rootView) {
    // A missing view leaves the block early so the exception below can name its id.
    int id;
    missingId: {
      // The root itself fills this role, so it needs no lookup or missing-id check.
      ConstraintLayout clBasicBoxCollectionSceneCell = (ConstraintLayout) rootView;

      // Checks follow field order after the root. The first null leaves the block with id still
      // set to that view's id.
      id = R.id.clLabels;
      ConstraintLayout clLabels = ViewBindings.findChildViewById(rootView, id);
      if (clLabels == null) {
        break missingId;
      }

      id = R.id.imageView;
      RoundedImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.ivRecordState;
      ImageView ivRecordState = ViewBindings.findChildViewById(rootView, id);
      if (ivRecordState == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvSubTitle;
      TextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only once all six views were found, so the constructor never receives null.
      return new BasicBoxCollectionSceneCellBinding((ConstraintLayout) rootView,
          clBasicBoxCollectionSceneCell, clLabels, imageView, ivRecordState, tvDescription,
          tvSubTitle, tvTitle);
    }
    // Resolves the failed id to its resource name; when only the title is absent, the name ends in
    // id/tvTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
