/*
 * Wraps the field_multiple_user_input layout, exposing a RecyclerView and a plain View named
 * touchableArea as typed final fields. Both inflate overloads create the layout and hand its root
 * to bind, which finds the two children by id and throws NullPointerException naming the first
 * missing one, so a constructed instance never holds null.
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

public final class FieldMultipleUserInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvSelection;

  @NonNull
  public final View touchableArea;

  private FieldMultipleUserInputBinding(@NonNull ConstraintLayout rootView,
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
  public static FieldMultipleUserInputBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the returned root has no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldMultipleUserInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps the inflater from attaching; the explicit addView below does it,
    // requiring a non-null parent.
    View root = inflater.inflate(R.layout.field_multiple_user_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldMultipleUserInputBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup so the break reports the right view, e.g.
    // R.id.touchableArea when only the RecyclerView is found.
    missingId: {
      id = R.id.rvSelection;
      RecyclerView rvSelection = ViewBindings.findChildViewById(rootView, id);
      if (rvSelection == null) {
        break missingId;
      }

      id = R.id.touchableArea;
      View touchableArea = ViewBindings.findChildViewById(rootView, id);
      if (touchableArea == null) {
        break missingId;
      }

      return new FieldMultipleUserInputBinding((ConstraintLayout) rootView, rvSelection,
          touchableArea);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
