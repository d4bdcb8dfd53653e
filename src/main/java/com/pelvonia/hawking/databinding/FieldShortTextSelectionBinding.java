/*
 * Inflates or wraps the field_short_text_selection layout, exposing its LinearLayout root and the
 * RadioGroup child rgRadioGroup. Both inflate overloads hand the new view to bind. bind looks up
 * rgRadioGroup and throws, naming its id, if the layout lacks it, so a returned binding always
 * holds a non-null group.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class FieldShortTextSelectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioGroup rgRadioGroup;

  private FieldShortTextSelectionBinding(@NonNull LinearLayout rootView,
      @NonNull RadioGroup rgRadioGroup) {
    this.rootView = rootView;
    this.rgRadioGroup = rgRadioGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldShortTextSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing null and false leaves the root detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldShortTextSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach the view. When attachToParent is true, the addView below
    // attaches it, so parent must then be non-null.
    View root = inflater.inflate(R.layout.field_short_text_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldShortTextSelectionBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be named in the error.
    int id;
    // Only one view is looked up, so a break here always leaves id at R.id.rgRadioGroup for the
    // message.
    missingId: {
      id = R.id.rgRadioGroup;
      // The result is assigned to a RadioGroup, so a view with this id of another class throws
      // ClassCastException here.
      RadioGroup rgRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (rgRadioGroup == null) {
        break missingId;
      }

      // A root that is not a LinearLayout or a subclass of it makes this cast throw
      // ClassCastException.
      return new FieldShortTextSelectionBinding((LinearLayout) rootView, rgRadioGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
