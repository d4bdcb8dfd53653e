/*
 * Inflates item_adapter_title_description and binds its ConstraintLayout root with a separator
 * View and two TextViews. inflate builds the tree and passes it to bind. bind finds separator,
 * tvDescription and tvTitle in that order and returns the holder only when all three are present.
 * Otherwise a NullPointerException names the first missing ID.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class ItemAdapterTitleDescriptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as a plain View, so any view class with R.id.separator is accepted without a narrowing
   * cast.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvTitle;

  private ItemAdapterTitleDescriptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull View separator, @NonNull TextView tvDescription, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.separator = separator;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAdapterTitleDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes have no container to build params for, so they
    // are not kept. The three-argument form with the real parent keeps them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAdapterTitleDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_adapter_title_description, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdapterTitleDescriptionBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // tvDescription and tvTitle are both TextViews, so the compiler does not check their order
      // in this call. It must follow the constructor's parameters.
      return new ItemAdapterTitleDescriptionBinding((ConstraintLayout) rootView, separator,
          tvDescription, tvTitle);
    }
    // Example: with separator present and tvDescription missing, id is R.id.tvDescription and
    // tvTitle is never searched for.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
