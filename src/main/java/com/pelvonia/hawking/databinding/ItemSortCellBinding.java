/*
 * Binds the item_sort_cell layout, a LinearLayout root holding two image buttons and one text view
 * that are exposed as final fields. Both inflate overloads produce the root view and defer to
 * bind. bind resolves btnAsc, btnDesc and tvSortAttribute in that order, and the first one absent
 * ends the search with an exception that names it.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class ItemSortCellBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnAsc;

  @NonNull
  public final ImageButton btnDesc;

  @NonNull
  public final TextView tvSortAttribute;

  private ItemSortCellBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnAsc,
      @NonNull ImageButton btnDesc, @NonNull TextView tvSortAttribute) {
    this.rootView = rootView;
    this.btnAsc = btnAsc;
    this.btnDesc = btnDesc;
    this.tvSortAttribute = tvSortAttribute;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSortCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSortCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but attachToRoot false gives the root layout params suited to parent
    // without adding it; the add happens below only for attachToParent true, which then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_sort_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSortCellBinding bind(@NonNull View rootView) {
    // Updated before every lookup so that, after a break, it names the first child not found; a
    // cell missing both buttons reports R.id.btnAsc, not btnDesc.
    int id;
    missingId: {
      id = R.id.btnAsc;
      // findChildViewById searches below rootView, not rootView itself, and yields null when no
      // view carries this ID.
      ImageButton btnAsc = ViewBindings.findChildViewById(rootView, id);
      if (btnAsc == null) {
        break missingId;
      }

      id = R.id.btnDesc;
      ImageButton btnDesc = ViewBindings.findChildViewById(rootView, id);
      if (btnDesc == null) {
        break missingId;
      }

      id = R.id.tvSortAttribute;
      TextView tvSortAttribute = ViewBindings.findChildViewById(rootView, id);
      if (tvSortAttribute == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new ItemSortCellBinding((LinearLayout) rootView, btnAsc, btnDesc, tvSortAttribute);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
