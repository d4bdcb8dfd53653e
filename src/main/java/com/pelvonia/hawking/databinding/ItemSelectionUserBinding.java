/*
 * Wraps a row view inflated from the item_selection_user layout and exposes its root
 * ConstraintLayout plus the avatar image, checkbox image and username text as typed fields. Both
 * inflate overloads build the view tree and pass its root to bind; bind can also be called on a
 * row that was already inflated. bind resolves each child by ID, and the private constructor only
 * stores the results, so the fields are fixed once an instance exists.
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

public final class ItemSelectionUserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RoundedImageView ivAvatar;

  @NonNull
  public final ImageView ivCheckbox;

  @NonNull
  public final TextView tvUsername;

  private ItemSelectionUserBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoundedImageView ivAvatar, @NonNull ImageView ivCheckbox,
      @NonNull TextView tvUsername) {
    this.rootView = rootView;
    this.ivAvatar = ivAvatar;
    this.ivCheckbox = ivCheckbox;
    this.tvUsername = tvUsername;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSelectionUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSelectionUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater derive layout params from parent
    // without attaching; the attach is done by hand below, so attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_selection_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSelectionUserBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so a null result that breaks out of the labelled block
    // leaves id naming the first view not found. For example, a row with an avatar but no
    // ivCheckbox leaves id at R.id.ivCheckbox.
    int id;
    missingId: {
      id = R.id.ivAvatar;
      RoundedImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.ivCheckbox;
      ImageView ivCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckbox == null) {
        break missingId;
      }

      id = R.id.tvUsername;
      TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      // The cast assumes the layout's top view is a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ItemSelectionUserBinding((ConstraintLayout) rootView, ivAvatar, ivCheckbox,
          tvUsername);
    }
    // getResourceName turns the numeric ID into its resource name, so the exception names the
    // missing view rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
