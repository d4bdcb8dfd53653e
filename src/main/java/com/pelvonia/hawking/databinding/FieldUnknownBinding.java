/*
 * Wraps the field_unknown layout, whose LinearLayout root has no children referenced by id, so
 * getRoot is the only access the binding gives. bind checks only for null before casting the view
 * to LinearLayout.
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

public final class FieldUnknownBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FieldUnknownBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldUnknownBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is returned detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldUnknownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is attached only by the following step, so attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.field_unknown, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldUnknownBinding bind(@NonNull View rootView) {
    // A null would pass the cast unchanged, so this check keeps it from being stored as the root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A non-null view that is not a LinearLayout throws ClassCastException here.
    return new FieldUnknownBinding((LinearLayout) rootView);
  }
}
