/*
 * Holds typed references to the views of the activity_bundles_header layout, whose root must be a
 * ConstraintLayout. Both inflate overloads build the view tree and hand it to bind, and bind on
 * its own can wrap a tree created elsewhere. bind either returns a holder with every field set or
 * throws, so callers never get a partly filled binding.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pelvonia.hawking.R;

public final class ActivityBundlesHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clAppInfo;

  @NonNull
  public final ImageButton ibSettings;

  @NonNull
  public final ImageView ivUpdateAvailable;

  @NonNull
  public final RoundedImageView rivAppLogo;

  @NonNull
  public final TextView tvAppName;

  private ActivityBundlesHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clAppInfo, @NonNull ImageButton ibSettings,
      @NonNull ImageView ivUpdateAvailable, @NonNull RoundedImageView rivAppLogo,
      @NonNull TextView tvAppName) {
    this.rootView = rootView;
    this.clAppInfo = clAppInfo;
    this.ibSettings = ibSettings;
    this.ivUpdateAvailable = ivUpdateAvailable;
    this.rivAppLogo = rivAppLogo;
    this.tvAppName = tvAppName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBundlesHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes are not turned into layout params
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBundlesHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching is done by hand below when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_bundles_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBundlesHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves id naming the first view, in this
    // order, that findChildViewById could not find.
    missingId: {
      id = R.id.clAppInfo;
      ConstraintLayout clAppInfo = ViewBindings.findChildViewById(rootView, id);
      if (clAppInfo == null) {
        break missingId;
      }

      id = R.id.ibSettings;
      ImageButton ibSettings = ViewBindings.findChildViewById(rootView, id);
      if (ibSettings == null) {
        break missingId;
      }

      id = R.id.ivUpdateAvailable;
      ImageView ivUpdateAvailable = ViewBindings.findChildViewById(rootView, id);
      if (ivUpdateAvailable == null) {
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

      // The cast throws ClassCastException if the given root is not a ConstraintLayout.
      return new ActivityBundlesHeaderBinding((ConstraintLayout) rootView, clAppInfo, ibSettings,
          ivUpdateAvailable, rivAppLogo, tvAppName);
    }
    // getResourceName turns the number into a readable name such as package:id/ibSettings for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
