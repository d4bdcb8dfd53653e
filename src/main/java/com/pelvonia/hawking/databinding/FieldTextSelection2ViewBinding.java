/*
 * Inflates or wraps the field_text_selection_2_view layout, exposing its ConstraintLayout root and
 * one child, the project's TitleDescriptionView vTitleDescription. Both inflate overloads pass the
 * new view to bind. bind requires vTitleDescription and throws, naming its id, when it is missing.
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

public final class FieldTextSelection2ViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TitleDescriptionView vTitleDescription;

  private FieldTextSelection2ViewBinding(@NonNull ConstraintLayout rootView,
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
  public static FieldTextSelection2ViewBinding inflate(@NonNull LayoutInflater inflater) {
    // The root comes back unattached and without layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldTextSelection2ViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater only uses parent for layout params. The addView below attaches the view, so a
    // true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.field_text_selection_2_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldTextSelection2ViewBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be named in the error.
    int id;
    // There is only one lookup, so the error can name nothing but R.id.vTitleDescription.
    missingId: {
      id = R.id.vTitleDescription;
      // A view with this id that is not a TitleDescriptionView throws ClassCastException on this
      // assignment.
      TitleDescriptionView vTitleDescription = ViewBindings.findChildViewById(rootView, id);
      if (vTitleDescription == null) {
        break missingId;
      }

      // This cast throws ClassCastException unless the layout's root is a ConstraintLayout or a
      // subclass of it.
      return new FieldTextSelection2ViewBinding((ConstraintLayout) rootView, vTitleDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
