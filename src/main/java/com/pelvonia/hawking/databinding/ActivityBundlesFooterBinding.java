/*
 * Binds the activity_bundles_footer layout, whose root ConstraintLayout is itself the footer
 * container. It holds a user-info group, a rounded avatar image and a user name TextView. bind is
 * reached from the inflate methods here and also from ActivityBundlesBinding.bind, with the view
 * found under R.id.footer. It casts the root, checks the three children, and throws a
 * NullPointerException naming the first absent ID.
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

public final class ActivityBundlesFooterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView: bind passes the cast root for both.
   */
  @NonNull
  public final ConstraintLayout clFooter;

  @NonNull
  public final ConstraintLayout clUserInfo;

  @NonNull
  public final RoundedImageView rivUserAvatar;

  @NonNull
  public final TextView tvUserName;

  private ActivityBundlesFooterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clFooter, @NonNull ConstraintLayout clUserInfo,
      @NonNull RoundedImageView rivUserAvatar, @NonNull TextView tvUserName) {
    this.rootView = rootView;
    this.clFooter = clFooter;
    this.clUserInfo = clUserInfo;
    this.rivUserAvatar = rivUserAvatar;
    this.tvUserName = tvUserName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBundlesFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBundlesFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_bundles_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBundlesFooterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    ConstraintLayout clFooter = (ConstraintLayout) rootView;

    int id;
    // id is set before each lookup. If rivUserAvatar is missing, clUserInfo passes and id remains
    // R.id.rivUserAvatar for the message.
    missingId: {
      id = R.id.clUserInfo;
      ConstraintLayout clUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (clUserInfo == null) {
        break missingId;
      }

      id = R.id.rivUserAvatar;
      RoundedImageView rivUserAvatar = ViewBindings.findChildViewById(rootView, id);
      if (rivUserAvatar == null) {
        break missingId;
      }

      id = R.id.tvUserName;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      // rootView and clFooter receive the same instance.
      return new ActivityBundlesFooterBinding((ConstraintLayout) rootView, clFooter, clUserInfo,
          rivUserAvatar, tvUserName);
    }
    // Converts the id left by the failed step into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
