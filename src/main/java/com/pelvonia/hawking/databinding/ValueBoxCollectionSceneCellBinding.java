/*
 * Holds typed references to the thirteen child views of the value_box_collection_scene_cell
 * layout, whose root is a ConstraintLayout. Callers either inflate the layout through one of the
 * two inflate methods or pass an existing view to bind. Both inflate paths end in bind, which
 * looks up every child by ID and builds the holder only if all of them are present. All fields are
 * final and set once in the private constructor, so a binding never points at views other than
 * those found during bind.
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

public final class ValueBoxCollectionSceneCellBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout because bind casts the view it receives to that type before storing
   * it here.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested ConstraintLayout that sits below the root; it is looked up by ID, unlike the root
   * itself.
   */
  @NonNull
  public final ConstraintLayout clValues;

  @NonNull
  public final ImageView ivRecordState;

  @NonNull
  public final LinearLayout llAnotherValue;

  @NonNull
  public final LinearLayout llValue;

  @NonNull
  public final TextView tvAnotherValue;

  @NonNull
  public final TextView tvAnotherValuePrefix;

  @NonNull
  public final TextView tvAnotherValueSuffix;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvValue;

  @NonNull
  public final TextView tvValuePrefix;

  @NonNull
  public final TextView tvValueSuffix;

  @NonNull
  public final View viewDivider;

  private ValueBoxCollectionSceneCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clValues, @NonNull ImageView ivRecordState,
      @NonNull LinearLayout llAnotherValue, @NonNull LinearLayout llValue,
      @NonNull TextView tvAnotherValue, @NonNull TextView tvAnotherValuePrefix,
      @NonNull TextView tvAnotherValueSuffix, @NonNull TextView tvDescription,
      @NonNull TextView tvTitle, @NonNull TextView tvValue, @NonNull TextView tvValuePrefix,
      @NonNull TextView tvValueSuffix, @NonNull View viewDivider) {
    this.rootView = rootView;
    this.clValues = clValues;
    this.ivRecordState = ivRecordState;
    this.llAnotherValue = llAnotherValue;
    this.llValue = llValue;
    this.tvAnotherValue = tvAnotherValue;
    this.tvAnotherValuePrefix = tvAnotherValuePrefix;
    this.tvAnotherValueSuffix = tvAnotherValueSuffix;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
    this.tvValue = tvValue;
    this.tvValuePrefix = tvValuePrefix;
    this.tvValueSuffix = tvValueSuffix;
    this.viewDivider = viewDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the result is a detached tree whose root
   * layout attributes are not resolved against any container.
   */
  @NonNull
  public static ValueBoxCollectionSceneCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ValueBoxCollectionSceneCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so that parent, when given, only supplies layout parameters
    // for the root; the view is added explicitly below instead. Passing attachToParent as true
    // requires a non-null parent, because parent.addView is then called on it.
    View root = inflater.inflate(R.layout.value_box_collection_scene_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind receives the inflated root, not parent, so getRoot returns the cell's own
    // ConstraintLayout even when it has been attached.
    return bind(root);
  }

  @NonNull
  public static ValueBoxCollectionSceneCellBinding bind(@NonNull View rootView) {
    // Resolve each required child view in order; the first missing one is reported by its ID.
    int id;
    missingId: {
      // ViewBindings.findChildViewById searches the descendants of rootView and returns null when
      // rootView is not a ViewGroup, so every ID must sit below the root.
      id = R.id.clValues;
      ConstraintLayout clValues = ViewBindings.findChildViewById(rootView, id);
      if (clValues == null) {
        break missingId;
      }

      id = R.id.ivRecordState;
      ImageView ivRecordState = ViewBindings.findChildViewById(rootView, id);
      if (ivRecordState == null) {
        break missingId;
      }

      id = R.id.llAnotherValue;
      LinearLayout llAnotherValue = ViewBindings.findChildViewById(rootView, id);
      if (llAnotherValue == null) {
        break missingId;
      }

      id = R.id.llValue;
      LinearLayout llValue = ViewBindings.findChildViewById(rootView, id);
      if (llValue == null) {
        break missingId;
      }

      id = R.id.tvAnotherValue;
      TextView tvAnotherValue = ViewBindings.findChildViewById(rootView, id);
      if (tvAnotherValue == null) {
        break missingId;
      }

      id = R.id.tvAnotherValuePrefix;
      TextView tvAnotherValuePrefix = ViewBindings.findChildViewById(rootView, id);
      if (tvAnotherValuePrefix == null) {
        break missingId;
      }

      id = R.id.tvAnotherValueSuffix;
      TextView tvAnotherValueSuffix = ViewBindings.findChildViewById(rootView, id);
      if (tvAnotherValueSuffix == null) {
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

      id = R.id.tvValue;
      TextView tvValue = ViewBindings.findChildViewById(rootView, id);
      if (tvValue == null) {
        break missingId;
      }

      id = R.id.tvValuePrefix;
      TextView tvValuePrefix = ViewBindings.findChildViewById(rootView, id);
      if (tvValuePrefix == null) {
        break missingId;
      }

      id = R.id.tvValueSuffix;
      TextView tvValueSuffix = ViewBindings.findChildViewById(rootView, id);
      if (tvValueSuffix == null) {
        break missingId;
      }

      id = R.id.viewDivider;
      View viewDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider == null) {
        break missingId;
      }

      // The cast runs only after all thirteen lookups succeed, so a root of another type passes
      // every lookup and then throws ClassCastException instead of the missing-ID error.
      return new ValueBoxCollectionSceneCellBinding((ConstraintLayout) rootView, clValues,
          ivRecordState, llAnotherValue, llValue, tvAnotherValue, tvAnotherValuePrefix,
          tvAnotherValueSuffix, tvDescription, tvTitle, tvValue, tvValuePrefix, tvValueSuffix,
          viewDivider);
    }
    // id holds the last ID tried, which is the first one that was not found. For example, if the
    // first twelve lookups succeed but viewDivider is missing, the message ends in id/viewDivider.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
