/*
 * Gives typed access to the RecyclerView of the view_ink_tool_options layout. inflate attaches the
 * layout to a required parent and binds using that parent as the root. bind throws with the
 * resource name of rvToolOptions when no such descendant exists.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class ViewInkToolOptionsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final RecyclerView rvToolOptions;

  private ViewInkToolOptionsBinding(@NonNull View rootView,
      @NonNull RecyclerView rvToolOptions) {
    this.rootView = rootView;
    this.rvToolOptions = rvToolOptions;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewInkToolOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The explicit check is needed because @NonNull is not enforced at runtime; the RecyclerView
    // is reachable only through parent after inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_ink_tool_options, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewInkToolOptionsBinding bind(@NonNull View rootView) {
    // Resolve the required child view; if it is missing, it is reported by its ID.
    int id;
    missingId: {
      id = R.id.rvToolOptions;
      // Only descendants of rootView are searched, so if rootView were itself the RecyclerView
      // this returns null and bind throws.
      RecyclerView rvToolOptions = ViewBindings.findChildViewById(rootView, id);
      if (rvToolOptions == null) {
        break missingId;
      }

      return new ViewInkToolOptionsBinding(rootView, rvToolOptions);
    }
    // Only one break exists, so this message always names rvToolOptions.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
