/*
 * Inflates or wraps the field_switch layout, exposing its LinearLayout root and the Switch child
 * sSwitchField. Both inflate overloads finish in bind. bind requires a child with id sSwitchField
 * and throws, naming that id, when it is absent, so a returned binding never holds a null switch.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class FieldSwitchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Switch sSwitchField;

  private FieldSwitchBinding(@NonNull LinearLayout rootView, @NonNull Switch sSwitchField) {
    this.rootView = rootView;
    this.sSwitchField = sSwitchField;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    // The switch row comes back detached and without layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the view; addView below does when attachToParent is true, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.field_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldSwitchBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be named in the error.
    int id;
    // With one lookup, a break always leaves id at R.id.sSwitchField for the error.
    missingId: {
      id = R.id.sSwitchField;
      // Assigning to Switch means a view with this id of another class throws ClassCastException
      // here.
      Switch sSwitchField = ViewBindings.findChildViewById(rootView, id);
      if (sSwitchField == null) {
        break missingId;
      }

      // The root must be a LinearLayout or a subclass of it, or this cast throws
      // ClassCastException.
      return new FieldSwitchBinding((LinearLayout) rootView, sSwitchField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
