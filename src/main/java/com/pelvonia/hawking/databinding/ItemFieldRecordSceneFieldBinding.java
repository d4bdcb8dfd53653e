/*
 * Gives typed access to the item_field_record_scene_field layout, a LinearLayout root with a
 * single required child, vFieldSeparator. inflate creates the tree, optionally attaches it, and
 * hands the root to bind, which builds the binding only when that child is present.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class ItemFieldRecordSceneFieldBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as plain View, so a view of any class carrying this id satisfies bind.
   */
  @NonNull
  public final View vFieldSeparator;

  private ItemFieldRecordSceneFieldBinding(@NonNull LinearLayout rootView,
      @NonNull View vFieldSeparator) {
    this.rootView = rootView;
    this.vFieldSeparator = vFieldSeparator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFieldRecordSceneFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false and adds the root by hand, so bind gets the inflated root;
   * attaching needs a non-null parent.
   */
  @NonNull
  public static ItemFieldRecordSceneFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_field_record_scene_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * With a single lookup, any failure always reports vFieldSeparator.
   */
  @NonNull
  public static ItemFieldRecordSceneFieldBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.vFieldSeparator;
      View vFieldSeparator = ViewBindings.findChildViewById(rootView, id);
      if (vFieldSeparator == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other type throws ClassCastException.
      return new ItemFieldRecordSceneFieldBinding((LinearLayout) rootView, vFieldSeparator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
