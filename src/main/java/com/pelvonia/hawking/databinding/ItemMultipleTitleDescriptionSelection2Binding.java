/*
 * Gives typed access to the item_multiple_title_description_selection_2 layout: a LinearLayout
 * root holding an ImageView, a TextView and the app's TitleDescriptionView. The inflate overloads
 * create the tree, attach it only on request, and pass the root to bind. bind finds all three
 * children in order before the private constructor runs, so every field of a returned binding is
 * set.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;
import com.pelvonia.hawking.views.TitleDescriptionView;

public final class ItemMultipleTitleDescriptionSelection2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as ImageView, so any ImageView subclass with this id satisfies bind; a view of an
   * unrelated class makes the typed assignment in bind throw ClassCastException.
   */
  @NonNull
  public final ImageView ibSelectIcon;

  @NonNull
  public final TextView tvMore;

  @NonNull
  public final TitleDescriptionView vTitleDescription;

  /**
   * Only bind calls this, once all three lookups have succeeded.
   */
  private ItemMultipleTitleDescriptionSelection2Binding(@NonNull LinearLayout rootView,
      @NonNull ImageView ibSelectIcon, @NonNull TextView tvMore,
      @NonNull TitleDescriptionView vTitleDescription) {
    this.rootView = rootView;
    this.ibSelectIcon = ibSelectIcon;
    this.tvMore = tvMore;
    this.vTitleDescription = vTitleDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent and no attaching, so the root's layout parameters are not resolved against any
   * container.
   */
  @NonNull
  public static ItemMultipleTitleDescriptionSelection2Binding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates unattached so the return value is the layout's root, then adds it with addView when
   * attachToParent is true; in that case parent must not be null.
   */
  @NonNull
  public static ItemMultipleTitleDescriptionSelection2Binding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_multiple_title_description_selection_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Order is ibSelectIcon, tvMore, vTitleDescription; for example, with both tvMore and
   * vTitleDescription missing, the message names tvMore.
   */
  @NonNull
  public static ItemMultipleTitleDescriptionSelection2Binding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.ibSelectIcon;
      ImageView ibSelectIcon = ViewBindings.findChildViewById(rootView, id);
      if (ibSelectIcon == null) {
        break missingId;
      }

      id = R.id.tvMore;
      TextView tvMore = ViewBindings.findChildViewById(rootView, id);
      if (tvMore == null) {
        break missingId;
      }

      id = R.id.vTitleDescription;
      TitleDescriptionView vTitleDescription = ViewBindings.findChildViewById(rootView, id);
      if (vTitleDescription == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; other root types throw ClassCastException.
      return new ItemMultipleTitleDescriptionSelection2Binding((LinearLayout) rootView, ibSelectIcon,
          tvMore, vTitleDescription);
    }
    // id holds the child whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
