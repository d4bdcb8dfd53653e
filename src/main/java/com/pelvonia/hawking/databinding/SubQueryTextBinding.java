/*
 * Binds a layout whose root is a single EditText, so there are no child fields and bind only wraps
 * the root. inflate creates the view and then calls bind.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pelvonia.hawking.R;

public final class SubQueryTextBinding implements ViewBinding {
  @NonNull
  private final EditText rootView;

  private SubQueryTextBinding(@NonNull EditText rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public EditText getRoot() {
    return rootView;
  }

  @NonNull
  public static SubQueryTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubQueryTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses false so the parent only provides layout params. Attaching is explicit below, which
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.sub_query_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubQueryTextBinding bind(@NonNull View rootView) {
    // Explicit null check, because no child lookup exists to fail first. The message is only the
    // parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not an EditText makes this cast throw ClassCastException.
    return new SubQueryTextBinding((EditText) rootView);
  }
}
