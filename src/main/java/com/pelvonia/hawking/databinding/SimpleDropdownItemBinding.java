/*
 * Wraps the simple_dropdown_item layout, whose root is itself a TextView with no children to
 * resolve, so binding reduces to a null check and a cast.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pelvonia.hawking.R;

public final class SimpleDropdownItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private SimpleDropdownItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleDropdownItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimpleDropdownItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added by addView only when attachToParent is true, in which case
    // parent must be non-null.
    View root = inflater.inflate(R.layout.simple_dropdown_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpleDropdownItemBinding bind(@NonNull View rootView) {
    // The explicit check names rootView in the NullPointerException; a root that is not a TextView
    // fails at the cast with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new SimpleDropdownItemBinding((TextView) rootView);
  }
}
