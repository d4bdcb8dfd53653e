/*
 * Binds the detail box collection cell. It exposes a rounded image, a record-state icon, a
 * LinearLayout named llLabels, and title and description text views. inflate builds the tree and
 * passes it to bind. bind finds five descendants by id in field order and throws on the first one
 * that is absent, naming it. The root is kept for getRoot but is not exposed as a field.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;
import com.makeramen.roundedimageview.RoundedImageView;

public final class DetailBoxCollectionSceneCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RoundedImageView imageView;

  @NonNull
  public final ImageView ivRecordState;

  /**
   * Typed LinearLayout, unlike the ConstraintLayout clLabels of the basic cell. A view with this
   * id of another type fails the assignment in bind.
   */
  @NonNull
  public final LinearLayout llLabels;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvTitle;

  private DetailBoxCollectionSceneCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoundedImageView imageView, @NonNull ImageView ivRecordState,
      @NonNull LinearLayout llLabels, @NonNull TextView tvDescription, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.ivRecordState = ivRecordState;
    this.llLabels = llLabels;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailBoxCollectionSceneCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailBoxCollectionSceneCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the cell itself because attachToRoot is false; a given parent only shapes its layout
    // params.
    View root = inflater.inflate(R.layout.detail_box_collection_scene_cell, parent, false);
    if (attachToParent) {
      // A null parent fails here when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailBoxCollectionSceneCellBinding bind(@NonNull View rootView) {
    // A missing view leaves the block early so the exception below can name its id.
    int id;
    // Checks stop at the first null. For a layout lacking only llLabels, id is left at llLabels's
    // id after the imageView and ivRecordState lookups have succeeded.
    missingId: {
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

      id = R.id.llLabels;
      LinearLayout llLabels = ViewBindings.findChildViewById(rootView, id);
      if (llLabels == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only with all five views non-null; the root must be a ConstraintLayout for the
      // cast to succeed.
      return new DetailBoxCollectionSceneCellBinding((ConstraintLayout) rootView, imageView,
          ivRecordState, llLabels, tvDescription, tvTitle);
    }
    // Turns the failed id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
