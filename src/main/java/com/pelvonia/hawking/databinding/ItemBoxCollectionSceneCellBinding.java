/*
 * Gives typed access to the views of the item_box_collection_scene_cell layout, whose root is a
 * ConstraintLayout holding one ImageView, one LinearLayout and three TextViews. Both inflate
 * overloads build the view tree without attaching it, add it to the parent only on request, and
 * pass the root to bind. bind finds each required child and only then calls the private
 * constructor.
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

/**
 * Instances come only from bind, so each public view field has already been found and is non-null
 * when a caller receives the binding.
 */
public final class ItemBoxCollectionSceneCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivRecordState;

  @NonNull
  public final LinearLayout llLabels;

  @NonNull
  public final TextView tvSubTitle;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvValue;

  /**
   * Only bind calls this, after all five lookups have succeeded.
   */
  private ItemBoxCollectionSceneCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivRecordState, @NonNull LinearLayout llLabels,
      @NonNull TextView tvSubTitle, @NonNull TextView tvTitle, @NonNull TextView tvValue) {
    this.rootView = rootView;
    this.ivRecordState = ivRecordState;
    this.llLabels = llLabels;
    this.tvSubTitle = tvSubTitle;
    this.tvTitle = tvTitle;
    this.tvValue = tvValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent, so the root element's layout parameters are
   * not resolved against any container.
   */
  @NonNull
  public static ItemBoxCollectionSceneCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is always inflated with attachToRoot false, so a given parent only supplies layout
   * parameters, and it is then added with addView; parent must be non-null whenever attachToParent
   * is true.
   */
  @NonNull
  public static ItemBoxCollectionSceneCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_box_collection_scene_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches the views under rootView in field order, and id is set before each lookup so that a
   * break leaves it naming the child that was not found; children after a failed one are never
   * searched.
   */
  @NonNull
  public static ItemBoxCollectionSceneCellBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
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

      id = R.id.tvValue;
      TextView tvValue = ViewBindings.findChildViewById(rootView, id);
      if (tvValue == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here rather than the NullPointerException below.
      return new ItemBoxCollectionSceneCellBinding((ConstraintLayout) rootView, ivRecordState,
          llLabels, tvSubTitle, tvTitle, tvValue);
    }
    // Reached only by a break, so the resource name is always the one for the missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
