/*
 * Wraps the field_multiple_user_view layout, exposing its RecyclerView as a typed final field.
 * inflate creates the layout and passes its root to bind, which finds rvSelection by id, throws
 * NullPointerException with the resource name if it is absent, and otherwise casts the root to
 * ConstraintLayout for the private constructor.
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

public final class FieldMultipleUserViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvSelection;

  private FieldMultipleUserViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvSelection) {
    this.rootView = rootView;
    this.rvSelection = rvSelection;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldMultipleUserViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldMultipleUserViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; parent.addView runs only when attachToParent is true, so that case
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.field_multiple_user_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldMultipleUserViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rvSelection;
      RecyclerView rvSelection = ViewBindings.findChildViewById(rootView, id);
      if (rvSelection == null) {
        break missingId;
      }

      return new FieldMultipleUserViewBinding((ConstraintLayout) rootView, rvSelection);
    }
    // With one lookup, id can only be R.id.rvSelection here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
