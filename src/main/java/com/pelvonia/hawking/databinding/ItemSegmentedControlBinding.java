/*
 * Gives typed access to the item_segmented_control layout, whose root is itself a TextView, so the
 * binding holds only that root and bind looks up no children. inflate builds the view, optionally
 * attaches it, and wraps it.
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

public final class ItemSegmentedControlBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ItemSegmentedControlBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSegmentedControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates unattached so the returned view is the TextView itself; attaching needs a non-null
   * parent.
   */
  @NonNull
  public static ItemSegmentedControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_segmented_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSegmentedControlBinding bind(@NonNull View rootView) {
    // Without this check a null root would pass the cast below and be stored, because casting null
    // never fails.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView throws ClassCastException.
    return new ItemSegmentedControlBinding((TextView) rootView);
  }
}
