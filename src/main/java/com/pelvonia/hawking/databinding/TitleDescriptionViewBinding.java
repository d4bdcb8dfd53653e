/*
 * Gives typed access to the two text views of the title_description_view layout, so callers reach
 * them through fields instead of repeated lookups. The layout is inflated directly into a
 * caller-supplied parent, and that parent then becomes the binding's root. getRoot therefore
 * returns the parent rather than a separately inflated view, and bind fails with the resource name
 * of the first child it cannot find.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class TitleDescriptionViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvTitle;

  private TitleDescriptionViewBinding(@NonNull View rootView, @NonNull TextView tvDescription,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static TitleDescriptionViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The explicit check is needed because @NonNull is only an annotation and is not enforced at
    // runtime; after inflation the views can only be reached through parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the layout's views to parent, which is why parent, not a
    // newly created view, is handed to bind.
    inflater.inflate(R.layout.title_description_view, parent);
    return bind(parent);
  }

  @NonNull
  public static TitleDescriptionViewBinding bind(@NonNull View rootView) {
    // Resolve each required child view in order; the first missing one is reported by its ID.
    int id;
    missingId: {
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

      return new TitleDescriptionViewBinding(rootView, tvDescription, tvTitle);
    }
    // Reached only through a break, so id still holds the ID that failed; for example, a missing
    // tvTitle yields a message ending in id/tvTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
