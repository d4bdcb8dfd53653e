/*
 * Binds the activity_reset_password layout, a ConstraintLayout with an email field, a dismiss
 * button and a LoadingButton. bind verifies the three children by ID and constructs the holder. If
 * a child is missing, it throws NullPointerException carrying the resource name of the first view
 * not found.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;
import com.pelvonia.hawking.views.LoadingButton;

public final class ActivityResetPasswordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LoadingButton btnResetPassword;

  @NonNull
  public final EditText etEmail;

  @NonNull
  public final ImageButton ivDismiss;

  private ActivityResetPasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull LoadingButton btnResetPassword, @NonNull EditText etEmail,
      @NonNull ImageButton ivDismiss) {
    this.rootView = rootView;
    this.btnResetPassword = btnResetPassword;
    this.etEmail = etEmail;
    this.ivDismiss = ivDismiss;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityResetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, leaving the caller to place the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityResetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only for layout params; attachToParent is honored by the addView call
    // below.
    View root = inflater.inflate(R.layout.activity_reset_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityResetPasswordBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id first, and a null result breaks out of this block, skipping
    // the return. The throw below then reports that ID, for example R.id.etEmail when the email
    // field is absent.
    missingId: {
      id = R.id.btnResetPassword;
      LoadingButton btnResetPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnResetPassword == null) {
        break missingId;
      }

      id = R.id.etEmail;
      EditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.ivDismiss;
      ImageButton ivDismiss = ViewBindings.findChildViewById(rootView, id);
      if (ivDismiss == null) {
        break missingId;
      }

      return new ActivityResetPasswordBinding((ConstraintLayout) rootView, btnResetPassword,
          etEmail, ivDismiss);
    }
    // Reached only through a break; getResourceName turns the stored ID into a name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
