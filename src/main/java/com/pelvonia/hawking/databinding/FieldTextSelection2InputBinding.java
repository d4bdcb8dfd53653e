/*
 * Inflates or wraps the field_text_selection_2_input layout, exposing its ConstraintLayout root,
 * the ImageView ibSelectIcon and the project's TitleDescriptionView vTitleDescription. Both
 * inflate overloads end in bind. bind looks up ibSelectIcon first and vTitleDescription second,
 * and returns only when both exist. Otherwise it throws, naming the first id that was missing.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;
import com.pelvonia.hawking.views.TitleDescriptionView;

public final class FieldTextSelection2InputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ibSelectIcon;

  @NonNull
  public final TitleDescriptionView vTitleDescription;

  private FieldTextSelection2InputBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ibSelectIcon, @NonNull TitleDescriptionView vTitleDescription) {
    this.rootView = rootView;
    this.ibSelectIcon = ibSelectIcon;
    this.vTitleDescription = vTitleDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldTextSelection2InputBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false leave the root detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldTextSelection2InputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.field_text_selection_2_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldTextSelection2InputBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be named in the error.
    int id;
    // A break leaves id set to the failed lookup. If ibSelectIcon is missing, vTitleDescription is
    // never looked up and the error names R.id.ibSelectIcon even when both are absent.
    missingId: {
      id = R.id.ibSelectIcon;
      ImageView ibSelectIcon = ViewBindings.findChildViewById(rootView, id);
      if (ibSelectIcon == null) {
        break missingId;
      }

      id = R.id.vTitleDescription;
      // The result is assigned to a TitleDescriptionView, so a view with this id of another class
      // throws ClassCastException rather than breaking out.
      TitleDescriptionView vTitleDescription = ViewBindings.findChildViewById(rootView, id);
      if (vTitleDescription == null) {
        break missingId;
      }

      // Reached only with both children found; a root that is not a ConstraintLayout makes the
      // cast throw ClassCastException.
      return new FieldTextSelection2InputBinding((ConstraintLayout) rootView, ibSelectIcon,
          vTitleDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
