/*
 * Inflates item_box_collection, whose root is a SwipeRevealLayout, and binds it with a FrameLayout
 * and a LinearLayout child. inflate builds the tree and passes the root to bind. bind looks up
 * frontLayout and llControls and then reuses the root as swipeRevealLayout. A missing child
 * produces a NullPointerException naming its ID, and a root of another class fails the
 * SwipeRevealLayout cast.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.pelvonia.hawking.R;

public final class ItemBoxCollectionBinding implements ViewBinding {
  @NonNull
  private final SwipeRevealLayout rootView;

  @NonNull
  public final FrameLayout frontLayout;

  @NonNull
  public final LinearLayout llControls;

  /**
   * Same object as rootView, so getRoot() and this field return one SwipeRevealLayout.
   */
  @NonNull
  public final SwipeRevealLayout swipeRevealLayout;

  private ItemBoxCollectionBinding(@NonNull SwipeRevealLayout rootView,
      @NonNull FrameLayout frontLayout, @NonNull LinearLayout llControls,
      @NonNull SwipeRevealLayout swipeRevealLayout) {
    this.rootView = rootView;
    this.frontLayout = frontLayout;
    this.llControls = llControls;
    this.swipeRevealLayout = swipeRevealLayout;
  }

  @Override
  @NonNull
  public SwipeRevealLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBoxCollectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBoxCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. Attaching happens below through addView, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_box_collection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBoxCollectionBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.frontLayout;
      FrameLayout frontLayout = ViewBindings.findChildViewById(rootView, id);
      if (frontLayout == null) {
        break missingId;
      }

      id = R.id.llControls;
      LinearLayout llControls = ViewBindings.findChildViewById(rootView, id);
      if (llControls == null) {
        break missingId;
      }

      // No lookup is made for this field because it is the root itself, so it cannot trigger the
      // missing-ID exception. The cast throws ClassCastException if the root has another type.
      SwipeRevealLayout swipeRevealLayout = (SwipeRevealLayout) rootView;

      return new ItemBoxCollectionBinding((SwipeRevealLayout) rootView, frontLayout, llControls,
          swipeRevealLayout);
    }
    // Only the frontLayout and llControls checks can break out, so id here is one of those two
    // IDs. With frontLayout missing, llControls is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
