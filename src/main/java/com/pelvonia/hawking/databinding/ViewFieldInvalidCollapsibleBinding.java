/*
 * Binds two image views and a message text view of the view_field_invalid_collapsible layout.
 * inflate attaches the layout to a required parent and binds against that parent. bind on its own
 * can wrap any view tree that already contains the three IDs. The holder is built only when all
 * three children are found; otherwise a NullPointerException names the first missing ID.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class ViewFieldInvalidCollapsibleBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView icExpand;

  @NonNull
  public final ImageView icInvalid;

  @NonNull
  public final TextView tvInvalidMessage;

  private ViewFieldInvalidCollapsibleBinding(@NonNull View rootView, @NonNull ImageView icExpand,
      @NonNull ImageView icInvalid, @NonNull TextView tvInvalidMessage) {
    this.rootView = rootView;
    this.icExpand = icExpand;
    this.icInvalid = icInvalid;
    this.tvInvalidMessage = tvInvalidMessage;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFieldInvalidCollapsibleBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The explicit check is needed because @NonNull is only an annotation; a null parent would
    // leave nothing to attach to or search.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_field_invalid_collapsible, parent);
    // bind receives parent rather than the inflated layout, so getRoot returns the caller's
    // container.
    return bind(parent);
  }

  @NonNull
  public static ViewFieldInvalidCollapsibleBinding bind(@NonNull View rootView) {
    // Resolve each required child view in order; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.icExpand;
      ImageView icExpand = ViewBindings.findChildViewById(rootView, id);
      if (icExpand == null) {
        break missingId;
      }

      id = R.id.icInvalid;
      ImageView icInvalid = ViewBindings.findChildViewById(rootView, id);
      if (icInvalid == null) {
        break missingId;
      }

      id = R.id.tvInvalidMessage;
      TextView tvInvalidMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvInvalidMessage == null) {
        break missingId;
      }

      return new ViewFieldInvalidCollapsibleBinding(rootView, icExpand, icInvalid,
          tvInvalidMessage);
    }
    // For example, with icExpand present and icInvalid missing, tvInvalidMessage is never looked
    // up and the message names icInvalid.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
