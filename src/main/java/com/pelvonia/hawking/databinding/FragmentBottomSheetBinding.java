/*
 * Inflates fragment_bottom_sheet and binds its LinearLayout root and the bottomSheetTitle TextView
 * into final fields. inflate builds the tree, attaches it to a parent only when asked, and hands
 * the root to bind. bind makes one child lookup and throws a NullPointerException naming the ID if
 * that child is absent.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class FragmentBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same LinearLayout object as rootView, so changes made through this field and
   * through getRoot() act on one view.
   */
  @NonNull
  public final LinearLayout bottomSheetContainer;

  @NonNull
  public final TextView bottomSheetTitle;

  private FragmentBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomSheetContainer, @NonNull TextView bottomSheetTitle) {
    this.rootView = rootView;
    this.bottomSheetContainer = bottomSheetContainer;
    this.bottomSheetTitle = bottomSheetTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBottomSheetBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // The container is the root itself, obtained by a cast rather than a child lookup. If the
      // root is not a LinearLayout, this cast throws ClassCastException before any ID is checked.
      LinearLayout bottomSheetContainer = (LinearLayout) rootView;

      id = R.id.bottomSheetTitle;
      TextView bottomSheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetTitle == null) {
        break missingId;
      }

      return new FragmentBottomSheetBinding((LinearLayout) rootView, bottomSheetContainer,
          bottomSheetTitle);
    }
    // Only one lookup can break out of the block, so id here is R.id.bottomSheetTitle and the
    // message ends with that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
