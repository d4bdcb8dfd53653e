/*
 * Gives typed access to the item_selection_text layout: a ConstraintLayout root with an ImageView
 * and the app's TitleDescriptionView. The inflate overloads build the tree, add it to a parent
 * only when asked, and hand the root to bind. bind looks up both children in order and constructs
 * the binding only if both exist.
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
import com.pelvonia.hawking.views.TitleDescriptionView;

public final class ItemSelectionTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivCheckbox;

  @NonNull
  public final TitleDescriptionView vTitleDescription;

  /**
   * Only bind calls this, after both lookups return non-null views.
   */
  private ItemSelectionTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivCheckbox, @NonNull TitleDescriptionView vTitleDescription) {
    this.rootView = rootView;
    this.ivCheckbox = ivCheckbox;
    this.vTitleDescription = vTitleDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSelectionTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is false so the root itself comes back from inflate; it is then added with
   * addView, which needs a non-null parent when attachToParent is true.
   */
  @NonNull
  public static ItemSelectionTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_selection_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Finds ivCheckbox and then vTitleDescription; the view under vTitleDescription's id must be a
   * TitleDescriptionView, or the typed assignment throws ClassCastException.
   */
  @NonNull
  public static ItemSelectionTextBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.ivCheckbox;
      ImageView ivCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckbox == null) {
        break missingId;
      }

      id = R.id.vTitleDescription;
      TitleDescriptionView vTitleDescription = ViewBindings.findChildViewById(rootView, id);
      if (vTitleDescription == null) {
        break missingId;
      }

      // Requires a ConstraintLayout root; other types throw ClassCastException.
      return new ItemSelectionTextBinding((ConstraintLayout) rootView, ivCheckbox,
          vTitleDescription);
    }
    // id identifies the first child that could not be found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
