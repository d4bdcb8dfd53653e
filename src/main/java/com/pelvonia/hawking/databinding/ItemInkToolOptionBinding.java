/*
 * Gives typed access to the item_ink_tool_option layout: a ConstraintLayout root with one required
 * ImageView, ivToolOption. inflate builds the tree, optionally attaches it, and hands the root to
 * bind, which constructs the binding once that child is found.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class ItemInkToolOptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivToolOption;

  /**
   * Only bind calls this, after the ImageView lookup succeeds.
   */
  private ItemInkToolOptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivToolOption) {
    this.rootView = rootView;
    this.ivToolOption = ivToolOption;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInkToolOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is always false when inflating, so bind receives the root; attaching is done
   * afterwards and requires a non-null parent.
   */
  @NonNull
  public static ItemInkToolOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_ink_tool_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * With one lookup, a failure always names ivToolOption in the exception message.
   */
  @NonNull
  public static ItemInkToolOptionBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.ivToolOption;
      ImageView ivToolOption = ViewBindings.findChildViewById(rootView, id);
      if (ivToolOption == null) {
        break missingId;
      }

      // The layout root must be a ConstraintLayout or the cast throws ClassCastException.
      return new ItemInkToolOptionBinding((ConstraintLayout) rootView, ivToolOption);
    }
    // Reached only by the break, so id identifies ivToolOption.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
