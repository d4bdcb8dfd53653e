/*
 * Wraps the field_map_remove_pin_info_window layout, whose binding holds only its LinearLayout
 * root. inflate creates the layout and passes the root to bind, which needs no child lookups.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pelvonia.hawking.R;

public final class FieldMapRemovePinInfoWindowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FieldMapRemovePinInfoWindowBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldMapRemovePinInfoWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldMapRemovePinInfoWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout params here; attaching happens in the next step and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.field_map_remove_pin_info_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldMapRemovePinInfoWindowBinding bind(@NonNull View rootView) {
    // With no children to look up, the null check is the only validation; a root that is not a
    // LinearLayout fails at the cast below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FieldMapRemovePinInfoWindowBinding((LinearLayout) rootView);
  }
}
