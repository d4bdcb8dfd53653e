/*
 * Binds the loading_button layout by inflating its views directly into a caller-supplied parent,
 * so the binding's root is that parent, not a view of its own. The single inflate overload
 * requires a parent and attaches immediately, then calls bind on parent to find the cancel button,
 * its container and two text views. bind can also be given any view whose subtree already contains
 * those IDs.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class LoadingButtonBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton btnCancel;

  @NonNull
  public final LinearLayout llCancelButton;

  @NonNull
  public final TextView tvLoading;

  @NonNull
  public final TextView tvLoadingButtonLabel;

  private LoadingButtonBinding(@NonNull View rootView, @NonNull ImageButton btnCancel,
      @NonNull LinearLayout llCancelButton, @NonNull TextView tvLoading,
      @NonNull TextView tvLoadingButtonLabel) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.llCancelButton = llCancelButton;
    this.tvLoading = tvLoading;
    this.tvLoadingButtonLabel = tvLoadingButtonLabel;
  }

  @Override
  @NonNull
  public View getRoot() {
    // After inflate this is the parent passed in, not a view created from the layout.
    return rootView;
  }

  @NonNull
  public static LoadingButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // parent is mandatory since the layout's views have nowhere to go without it; a null parent
    // fails fast with the message "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // This two-argument inflate attaches the layout's views to parent, so no manual addView is
    // needed.
    inflater.inflate(R.layout.loading_button, parent);
    // The lookups run against parent, so they search all of its children, including any that were
    // there before this call.
    return bind(parent);
  }

  @NonNull
  public static LoadingButtonBinding bind(@NonNull View rootView) {
    // Assigned before each lookup so that a break leaves it on the first missing view, e.g.
    // R.id.tvLoading when the cancel button and its container are found but the loading text is
    // not.
    int id;
    missingId: {
      id = R.id.btnCancel;
      ImageButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.llCancelButton;
      LinearLayout llCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (llCancelButton == null) {
        break missingId;
      }

      id = R.id.tvLoading;
      TextView tvLoading = ViewBindings.findChildViewById(rootView, id);
      if (tvLoading == null) {
        break missingId;
      }

      id = R.id.tvLoadingButtonLabel;
      TextView tvLoadingButtonLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingButtonLabel == null) {
        break missingId;
      }

      // rootView is stored uncast, so any view type can serve as the root as long as its subtree
      // holds all four IDs.
      return new LoadingButtonBinding(rootView, btnCancel, llCancelButton, tvLoading,
          tvLoadingButtonLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
