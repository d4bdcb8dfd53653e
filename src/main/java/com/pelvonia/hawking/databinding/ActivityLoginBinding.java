/*
 * Binds the activity_login layout for LoginActivity, which reads all eight views: the cancel,
 * login, reset-password and single sign-on buttons, the username and password fields, the
 * application name label and the single sign-on web view. inflate creates the tree and calls bind.
 * bind finds each child by ID and returns a holder only when all are present; otherwise it throws
 * NullPointerException with the missing view's resource name.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;
import com.pelvonia.hawking.views.LoadingButton;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnCancel;

  /**
   * A LoadingButton rather than a plain Button, so LoginActivity can set its submit and cancel
   * actions and start or stop its loading state.
   */
  @NonNull
  public final LoadingButton btnLogin;

  @NonNull
  public final Button btnResetPassword;

  @NonNull
  public final Button btnSingleSignOn;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etUsername;

  @NonNull
  public final TextView tvApplicationName;

  /**
   * Part of the same layout as the form; LoginActivity shows and hides it for single sign-on
   * rather than opening another screen.
   */
  @NonNull
  public final WebView wvSingleSignOn;

  private ActivityLoginBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton btnCancel,
      @NonNull LoadingButton btnLogin, @NonNull Button btnResetPassword,
      @NonNull Button btnSingleSignOn, @NonNull EditText etPassword, @NonNull EditText etUsername,
      @NonNull TextView tvApplicationName, @NonNull WebView wvSingleSignOn) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnLogin = btnLogin;
    this.btnResetPassword = btnResetPassword;
    this.btnSingleSignOn = btnSingleSignOn;
    this.etPassword = etPassword;
    this.etUsername = etUsername;
    this.tvApplicationName = tvApplicationName;
    this.wvSingleSignOn = wvSingleSignOn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // The no-parent form that LoginActivity uses before setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so root is this layout's own top view and can be passed to bind.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and id is reassigned before each one. The first null breaks out
    // with id naming that view, for example R.id.etUsername if only the username field is absent.
    missingId: {
      id = R.id.btnCancel;
      ImageButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnLogin;
      LoadingButton btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btnResetPassword;
      Button btnResetPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnResetPassword == null) {
        break missingId;
      }

      id = R.id.btnSingleSignOn;
      Button btnSingleSignOn = ViewBindings.findChildViewById(rootView, id);
      if (btnSingleSignOn == null) {
        break missingId;
      }

      id = R.id.etPassword;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.etUsername;
      EditText etUsername = ViewBindings.findChildViewById(rootView, id);
      if (etUsername == null) {
        break missingId;
      }

      id = R.id.tvApplicationName;
      TextView tvApplicationName = ViewBindings.findChildViewById(rootView, id);
      if (tvApplicationName == null) {
        break missingId;
      }

      id = R.id.wvSingleSignOn;
      WebView wvSingleSignOn = ViewBindings.findChildViewById(rootView, id);
      if (wvSingleSignOn == null) {
        break missingId;
      }

      // The root cast requires a ConstraintLayout at the top of the layout; otherwise it throws
      // ClassCastException.
      return new ActivityLoginBinding((ConstraintLayout) rootView, btnCancel, btnLogin,
          btnResetPassword, btnSingleSignOn, etPassword, etUsername, tvApplicationName,
          wvSingleSignOn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
