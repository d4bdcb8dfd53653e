/*
 * Inflates or wraps the field_user_input layout, exposing its ConstraintLayout root and three
 * children: the ImageView ibSelectIcon, the RoundedImageView ivAvatar and the TextView tvUsername.
 * Both inflate overloads end in bind. bind looks up the children in that order and stops at the
 * first one that is absent. The result is either a binding with all three references set or an
 * exception naming one missing id.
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

public final class FieldUserInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ibSelectIcon;

  /**
   * RoundedImageView comes from the roundedimageview library, so the layout's view with this id
   * must be of that class for bind to succeed.
   */
  @NonNull
  public final RoundedImageView ivAvatar;

  @NonNull
  public final TextView tvUsername;

  private FieldUserInputBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ibSelectIcon, @NonNull RoundedImageView ivAvatar,
      @NonNull TextView tvUsername) {
    this.rootView = rootView;
    this.ibSelectIcon = ibSelectIcon;
    this.ivAvatar = ivAvatar;
    this.tvUsername = tvUsername;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldUserInputBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false leave the root detached, with no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldUserInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the layout params here. The addView below attaches the view when asked,
    // which requires a non-null parent.
    View root = inflater.inflate(R.layout.field_user_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldUserInputBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be named in the error.
    int id;
    // Each break leaves id holding the failed lookup. For example, with ibSelectIcon present but
    // ivAvatar absent, the error names R.id.ivAvatar, and tvUsername is never looked up.
    missingId: {
      id = R.id.ibSelectIcon;
      ImageView ibSelectIcon = ViewBindings.findChildViewById(rootView, id);
      if (ibSelectIcon == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      // Assigning to RoundedImageView means a plain ImageView with this id throws
      // ClassCastException here rather than breaking out.
      RoundedImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.tvUsername;
      TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded; a root that is not a ConstraintLayout makes
      // the cast throw ClassCastException.
      return new FieldUserInputBinding((ConstraintLayout) rootView, ibSelectIcon, ivAvatar,
          tvUsername);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
