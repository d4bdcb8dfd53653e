/*
 * Wraps the field_multiple_text_selection_2_input layout, exposing a RecyclerView and a plain View
 * named touchableArea as typed final fields. The inflate overloads inflate the layout, attach it
 * to the parent only on request, and pass the root to bind, which resolves both children and
 * constructs the binding only if both exist.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class FieldMultipleTextSelection2InputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvSelection;

  @NonNull
  public final View touchableArea;

  private FieldMultipleTextSelection2InputBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvSelection, @NonNull View touchableArea) {
    this.rootView = rootView;
    this.rvSelection = rvSelection;
    this.touchableArea = touchableArea;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldMultipleTextSelection2InputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldMultipleTextSelection2InputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed for layout params only; attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.field_multiple_text_selection_2_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldMultipleTextSelection2InputBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rvSelection;
      RecyclerView rvSelection = ViewBindings.findChildViewById(rootView, id);
      if (rvSelection == null) {
        break missingId;
      }

      id = R.id.touchableArea;
      // touchableArea is typed as plain View, so any view type under this id is accepted.
      View touchableArea = ViewBindings.findChildViewById(rootView, id);
      if (touchableArea == null) {
        break missingId;
      }

      return new FieldMultipleTextSelection2InputBinding((ConstraintLayout) rootView, rvSelection,
          touchableArea);
    }
    // If rvSelection is missing, touchableArea is never looked up and the message names
    // rvSelection.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
