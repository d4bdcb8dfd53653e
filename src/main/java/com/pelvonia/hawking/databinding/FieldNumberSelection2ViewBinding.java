/*
 * Wraps the field_number_selection_2_view layout, exposing its TitleDescriptionView as a typed
 * final field. inflate creates the layout and hands the root to bind, which finds
 * vTitleDescription by id and throws NullPointerException naming it if absent, so a constructed
 * binding always holds a non-null view.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;
import com.pelvonia.hawking.views.TitleDescriptionView;

public final class FieldNumberSelection2ViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TitleDescriptionView vTitleDescription;

  private FieldNumberSelection2ViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TitleDescriptionView vTitleDescription) {
    this.rootView = rootView;
    this.vTitleDescription = vTitleDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldNumberSelection2ViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldNumberSelection2ViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; the root is added to it solely when attachToParent is
    // true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.field_number_selection_2_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldNumberSelection2ViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.vTitleDescription;
      // The lookup result is cast to TitleDescriptionView on assignment, so a view of another type
      // under this id throws ClassCastException.
      TitleDescriptionView vTitleDescription = ViewBindings.findChildViewById(rootView, id);
      if (vTitleDescription == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here.
      return new FieldNumberSelection2ViewBinding((ConstraintLayout) rootView, vTitleDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
