/*
 * Gives typed access to the item_bundle layout: a ConstraintLayout root with a RoundedImageView
 * from the makeramen library and a TextView. inflate builds the tree, attaches it by hand when
 * asked, and passes the root to bind. bind finds both children before constructing the binding.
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
import com.makeramen.roundedimageview.RoundedImageView;

public final class ItemBundleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RoundedImageView rivBundleLogo;

  @NonNull
  public final TextView tvBundleName;

  /**
   * Only bind calls this, once both lookups have returned non-null views.
   */
  private ItemBundleBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoundedImageView rivBundleLogo, @NonNull TextView tvBundleName) {
    this.rootView = rootView;
    this.rivBundleLogo = rivBundleLogo;
    this.tvBundleName = tvBundleName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBundleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation passes attachToRoot false so that bind always receives the inflated root itself
   * rather than the parent; attaching is then done explicitly, which needs a non-null parent.
   */
  @NonNull
  public static ItemBundleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_bundle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rivBundleLogo is searched first; if it is missing, tvBundleName is never searched, and the
   * error names rivBundleLogo.
   */
  @NonNull
  public static ItemBundleBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.rivBundleLogo;
      RoundedImageView rivBundleLogo = ViewBindings.findChildViewById(rootView, id);
      if (rivBundleLogo == null) {
        break missingId;
      }

      id = R.id.tvBundleName;
      TextView tvBundleName = ViewBindings.findChildViewById(rootView, id);
      if (tvBundleName == null) {
        break missingId;
      }

      // The layout root must be a ConstraintLayout or this cast throws ClassCastException.
      return new ItemBundleBinding((ConstraintLayout) rootView, rivBundleLogo, tvBundleName);
    }
    // id still holds the lookup that broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
