/*
 * Binds the item_settings_toggle layout: a ConstraintLayout root with a title text and a Switch,
 * both exposed as final fields. inflate builds the tree, adds it to parent only when asked, and
 * calls bind. bind finds the title first and the switch second, throwing with the missing view's
 * resource name if either is absent.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class ItemSettingsToggleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final Switch toggleSwitch;

  private ItemSettingsToggleBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView textViewTitle, @NonNull Switch toggleSwitch) {
    this.rootView = rootView;
    this.textViewTitle = textViewTitle;
    this.toggleSwitch = toggleSwitch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSettingsToggleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSettingsToggleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the attach under the caller's control while still using parent for
    // layout params; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_settings_toggle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSettingsToggleBinding bind(@NonNull View rootView) {
    // Set just before each lookup, so after a break it holds the ID of the child that was not
    // found, e.g. R.id.toggleSwitch when only the title exists.
    int id;
    missingId: {
      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.toggleSwitch;
      Switch toggleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (toggleSwitch == null) {
        break missingId;
      }

      // Reached only after both children were found; the root must be a ConstraintLayout for the
      // cast to succeed.
      return new ItemSettingsToggleBinding((ConstraintLayout) rootView, textViewTitle, toggleSwitch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
