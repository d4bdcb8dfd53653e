/*
 * Inflates item_applications and binds its ConstraintLayout root with an ImageButton, a
 * RoundedImageView and a TextView. inflate builds the tree and passes the root to bind. bind
 * resolves the three children by ID in field order and constructs the holder only after every
 * lookup succeeds. The first missing child is reported by resource name in a NullPointerException.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;
import com.makeramen.roundedimageview.RoundedImageView;

public final class ItemApplicationsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton ivDeleteButton;

  /**
   * A RoundedImageView from the roundedimageview library; the lookup casts to it. A view of
   * another class under R.id.rivAppLogo throws ClassCastException.
   */
  @NonNull
  public final RoundedImageView rivAppLogo;

  @NonNull
  public final TextView tvAppName;

  private ItemApplicationsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton ivDeleteButton, @NonNull RoundedImageView rivAppLogo,
      @NonNull TextView tvAppName) {
    this.rootView = rootView;
    this.ivDeleteButton = ivDeleteButton;
    this.rivAppLogo = rivAppLogo;
    this.tvAppName = tvAppName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemApplicationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemApplicationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes the layout params only. When attachToParent is true the root is added with
    // addView, and parent must then be non-null.
    View root = inflater.inflate(R.layout.item_applications, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemApplicationsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.ivDeleteButton;
      ImageButton ivDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (ivDeleteButton == null) {
        break missingId;
      }

      id = R.id.rivAppLogo;
      RoundedImageView rivAppLogo = ViewBindings.findChildViewById(rootView, id);
      if (rivAppLogo == null) {
        break missingId;
      }

      id = R.id.tvAppName;
      TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      // Each field has a distinct type, so the compiler rejects a misordered argument list here.
      return new ItemApplicationsBinding((ConstraintLayout) rootView, ivDeleteButton, rivAppLogo,
          tvAppName);
    }
    // Example: if ivDeleteButton is missing, the block is left at its first check and id is
    // R.id.ivDeleteButton. Neither rivAppLogo nor tvAppName is looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
