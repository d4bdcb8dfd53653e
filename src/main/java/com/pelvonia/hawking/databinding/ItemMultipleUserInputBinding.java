/*
 * Gives typed access to the item_multiple_user_input layout: a ConstraintLayout root with an
 * ImageView, a makeramen RoundedImageView and two TextViews. The inflate overloads build the tree,
 * add it to a parent only when asked, and hand the root to bind. bind checks the four children in
 * a fixed order and constructs the binding only when all of them are present.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * A returned instance always has all four child fields set, because bind is the only caller of the
 * constructor.
 */
public final class ItemMultipleUserInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ibSelectIcon;

  @NonNull
  public final RoundedImageView ivAvatar;

  @NonNull
  public final TextView tvMore;

  @NonNull
  public final TextView tvUsername;

  /**
   * Private, so the non-null guarantees depend on going through bind.
   */
  private ItemMultipleUserInputBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ibSelectIcon, @NonNull RoundedImageView ivAvatar,
      @NonNull TextView tvMore, @NonNull TextView tvUsername) {
    this.rootView = rootView;
    this.ibSelectIcon = ibSelectIcon;
    this.ivAvatar = ivAvatar;
    this.tvMore = tvMore;
    this.tvUsername = tvUsername;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMultipleUserInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is told not to attach, so bind gets the inflated root instead of the parent;
   * attaching is done with addView and needs a non-null parent.
   */
  @NonNull
  public static ItemMultipleUserInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_multiple_user_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run as ibSelectIcon, ivAvatar, tvMore, tvUsername, and id is updated before each one;
   * for example, if ivAvatar is absent, the exception names ivAvatar, and tvMore and tvUsername
   * are never searched.
   */
  @NonNull
  public static ItemMultipleUserInputBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.ibSelectIcon;
      ImageView ibSelectIcon = ViewBindings.findChildViewById(rootView, id);
      if (ibSelectIcon == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      RoundedImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.tvMore;
      TextView tvMore = ViewBindings.findChildViewById(rootView, id);
      if (tvMore == null) {
        break missingId;
      }

      id = R.id.tvUsername;
      TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      // Needs a ConstraintLayout root; any other root type throws ClassCastException.
      return new ItemMultipleUserInputBinding((ConstraintLayout) rootView, ibSelectIcon, ivAvatar,
          tvMore, tvUsername);
    }
    // Reached only after a break, with id naming the missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
