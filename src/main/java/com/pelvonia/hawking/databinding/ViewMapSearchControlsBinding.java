/*
 * Binds the map search controls layout (cancel button, search container, clearable text input,
 * current-location button and search trigger) to typed fields. inflate merges the layout into the
 * supplied parent and binds against that parent, which then serves as the root. bind searches the
 * given tree for each id in a fixed order and stops at the first one it cannot find, so callers
 * get either a fully populated binding or an exception.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;
import com.pelvonia.hawking.views.ClearableEditText;

public final class ViewMapSearchControlsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Button bSearchCancel;

  @NonNull
  public final ConstraintLayout clSearchContainer;

  @NonNull
  public final ClearableEditText etSearchInput;

  @NonNull
  public final ImageButton ibCurrentLocationButton;

  @NonNull
  public final ImageButton ibSearchTrigger;

  private ViewMapSearchControlsBinding(@NonNull View rootView, @NonNull Button bSearchCancel,
      @NonNull ConstraintLayout clSearchContainer, @NonNull ClearableEditText etSearchInput,
      @NonNull ImageButton ibCurrentLocationButton, @NonNull ImageButton ibSearchTrigger) {
    this.rootView = rootView;
    this.bSearchCancel = bSearchCancel;
    this.clSearchContainer = clSearchContainer;
    this.etSearchInput = etSearchInput;
    this.ibCurrentLocationButton = ibCurrentLocationButton;
    this.ibSearchTrigger = ibSearchTrigger;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMapSearchControlsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Annotations do not stop a null argument at runtime; this check fails fast with the
    // argument's name instead of failing inside the inflater.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root and no attach flag, the inflater attaches the inflated views to parent,
    // which is why the returned view is ignored and parent is bound instead.
    inflater.inflate(R.layout.view_map_search_controls, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewMapSearchControlsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order; if, say, etSearchInput is absent, id still holds
    // R.id.etSearchInput when the block is left, and the exception names that view.
    missingId: {
      id = R.id.bSearchCancel;
      Button bSearchCancel = ViewBindings.findChildViewById(rootView, id);
      if (bSearchCancel == null) {
        break missingId;
      }

      id = R.id.clSearchContainer;
      ConstraintLayout clSearchContainer = ViewBindings.findChildViewById(rootView, id);
      if (clSearchContainer == null) {
        break missingId;
      }

      id = R.id.etSearchInput;
      ClearableEditText etSearchInput = ViewBindings.findChildViewById(rootView, id);
      if (etSearchInput == null) {
        break missingId;
      }

      id = R.id.ibCurrentLocationButton;
      ImageButton ibCurrentLocationButton = ViewBindings.findChildViewById(rootView, id);
      if (ibCurrentLocationButton == null) {
        break missingId;
      }

      id = R.id.ibSearchTrigger;
      ImageButton ibSearchTrigger = ViewBindings.findChildViewById(rootView, id);
      if (ibSearchTrigger == null) {
        break missingId;
      }

      return new ViewMapSearchControlsBinding(rootView, bSearchCancel, clSearchContainer,
          etSearchInput, ibCurrentLocationButton, ibSearchTrigger);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
