/*
 * Binds a layout whose only element is a FrameLayout with no bound children. inflate creates the
 * frame and hands it to bind, which null-checks and casts it.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pelvonia.hawking.R;

public final class CellFieldBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private CellFieldBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the frame itself, not the parent, because attachToRoot is false.
    View root = inflater.inflate(R.layout.cell_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellFieldBinding bind(@NonNull View rootView) {
    // Casting null would succeed silently, so this check stops a binding with a null root from
    // being built.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new CellFieldBinding((FrameLayout) rootView);
  }
}
