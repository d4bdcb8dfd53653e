/*
 * Binds the item_settings_chevron layout: a ConstraintLayout root holding a chevron image, a
 * detail text and a title text, each exposed as a final field. inflate builds the tree, optionally
 * adds it to a parent, and delegates to bind. bind looks up the three children in a fixed order
 * and stops at the first absent one, reporting it by resource name. Callers that already hold an
 * inflated row, for example a recycled list item, can call bind directly and skip inflation.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class ItemSettingsChevronBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView imageViewChevron;

  @NonNull
  public final TextView textViewDetail;

  @NonNull
  public final TextView textViewTitle;

  private ItemSettingsChevronBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView imageViewChevron, @NonNull TextView textViewDetail,
      @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.imageViewChevron = imageViewChevron;
    this.textViewDetail = textViewDetail;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSettingsChevronBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSettingsChevronBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so the layout params come from parent while the attach
    // stays under the attachToParent flag; a null parent with attachToParent true fails at
    // addView.
    View root = inflater.inflate(R.layout.item_settings_chevron, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSettingsChevronBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress; after a break it identifies which child was missing,
    // e.g. R.id.textViewDetail when the chevron exists but the detail text does not.
    int id;
    missingId: {
      id = R.id.imageViewChevron;
      // findChildViewById searches the children of rootView and their subtrees, not rootView
      // itself, and returns null when nothing with this ID exists.
      AppCompatImageView imageViewChevron = ViewBindings.findChildViewById(rootView, id);
      if (imageViewChevron == null) {
        break missingId;
      }

      id = R.id.textViewDetail;
      TextView textViewDetail = ViewBindings.findChildViewById(rootView, id);
      if (textViewDetail == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // Only reached when all three lookups succeeded; the root must be a ConstraintLayout or the
      // cast throws.
      return new ItemSettingsChevronBinding((ConstraintLayout) rootView, imageViewChevron,
          textViewDetail, textViewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
