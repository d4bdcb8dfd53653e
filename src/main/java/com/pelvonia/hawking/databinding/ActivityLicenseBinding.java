/*
 * Binds the activity_license layout used by LicenseActivity, which reads tvLicense and ivDismiss
 * from it. The root must be a ConstraintLayout holding views with the IDs ivDismiss, svLicense and
 * tvLicense. bind checks them in that order and throws NullPointerException naming the first
 * absent one; otherwise it returns the filled holder.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class ActivityLicenseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton ivDismiss;

  @NonNull
  public final ScrollView svLicense;

  @NonNull
  public final TextView tvLicense;

  /**
   * Private: instances come only from bind, after all three views were found.
   */
  private ActivityLicenseBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton ivDismiss,
      @NonNull ScrollView svLicense, @NonNull TextView tvLicense) {
    this.rootView = rootView;
    this.ivDismiss = ivDismiss;
    this.svLicense = svLicense;
    this.tvLicense = tvLicense;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLicenseBinding inflate(@NonNull LayoutInflater inflater) {
    // LicenseActivity calls this form and passes the root to setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLicenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root rather than parent, and bind needs
    // that root as its argument.
    View root = inflater.inflate(R.layout.activity_license, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLicenseBinding bind(@NonNull View rootView) {
    int id;
    // A break from any failed lookup skips the constructor call and carries id, for example
    // R.id.tvLicense, to the throw below.
    missingId: {
      id = R.id.ivDismiss;
      ImageButton ivDismiss = ViewBindings.findChildViewById(rootView, id);
      if (ivDismiss == null) {
        break missingId;
      }

      id = R.id.svLicense;
      ScrollView svLicense = ViewBindings.findChildViewById(rootView, id);
      if (svLicense == null) {
        break missingId;
      }

      id = R.id.tvLicense;
      TextView tvLicense = ViewBindings.findChildViewById(rootView, id);
      if (tvLicense == null) {
        break missingId;
      }

      return new ActivityLicenseBinding((ConstraintLayout) rootView, ivDismiss, svLicense,
          tvLicense);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
