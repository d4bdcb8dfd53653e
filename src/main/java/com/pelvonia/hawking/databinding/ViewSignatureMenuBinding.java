/*
 * Binds the signature menu layout's clear and close buttons to typed fields. inflate adds the
 * layout's views to the given parent and binds against it, making the parent the root. bind looks
 * up both buttons by id and, if either is absent, throws an exception naming the first one not
 * found.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class ViewSignatureMenuBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton ibClear;

  @NonNull
  public final ImageButton ibClose;

  private ViewSignatureMenuBinding(@NonNull View rootView, @NonNull ImageButton ibClear,
      @NonNull ImageButton ibClose) {
    this.rootView = rootView;
    this.ibClear = ibClear;
    this.ibClose = ibClose;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSignatureMenuBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // This two-argument form attaches the inflated views to parent, so both lookups then search
    // parent's tree.
    inflater.inflate(R.layout.view_signature_menu, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewSignatureMenuBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ibClear;
      ImageButton ibClear = ViewBindings.findChildViewById(rootView, id);
      if (ibClear == null) {
        break missingId;
      }

      id = R.id.ibClose;
      ImageButton ibClose = ViewBindings.findChildViewById(rootView, id);
      if (ibClose == null) {
        break missingId;
      }

      return new ViewSignatureMenuBinding(rootView, ibClear, ibClose);
    }
    // Only reached by breaking out of the block above; id then still holds the button lookup that
    // failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
