/*
 * Binds the username and password inputs of the dialog_proxy_config layout to final fields under a
 * LinearLayout root. Each input is a TextInputEditText held together with its TextInputLayout
 * wrapper. The inflate overloads build the view tree and hand it to bind, which alone resolves the
 * four children and constructs the instance only when all of them are found. A missing child ends
 * in a NullPointerException naming its resource, so no partly bound object can reach a caller.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pelvonia.hawking.R;

public final class DialogProxyConfigBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputLayout textInputLayoutPassword;

  @NonNull
  public final TextInputLayout textInputLayoutUsername;

  @NonNull
  public final TextInputEditText tvProxyPassword;

  @NonNull
  public final TextInputEditText tvProxyUsername;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private DialogProxyConfigBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputLayout textInputLayoutPassword,
      @NonNull TextInputLayout textInputLayoutUsername,
      @NonNull TextInputEditText tvProxyPassword, @NonNull TextInputEditText tvProxyUsername) {
    this.rootView = rootView;
    this.textInputLayoutPassword = textInputLayoutPassword;
    this.textInputLayoutUsername = textInputLayoutUsername;
    this.tvProxyPassword = tvProxyPassword;
    this.tvProxyUsername = tvProxyUsername;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProxyConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogProxyConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false here, the inflater applies the parent's layout params without adding the view.
    // The explicit addView below does the attaching, so attachToParent set to true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.dialog_proxy_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProxyConfigBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order password layout, username layout, password field, username field.
    // For example, if tvProxyPassword is absent, id still holds R.id.tvProxyPassword when the
    // break skips the return, and the lookup below reports that resource.
    missingId: {
      id = R.id.textInputLayoutPassword;
      TextInputLayout textInputLayoutPassword = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutPassword == null) {
        break missingId;
      }

      id = R.id.textInputLayoutUsername;
      TextInputLayout textInputLayoutUsername = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutUsername == null) {
        break missingId;
      }

      id = R.id.tvProxyPassword;
      TextInputEditText tvProxyPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvProxyPassword == null) {
        break missingId;
      }

      id = R.id.tvProxyUsername;
      TextInputEditText tvProxyUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvProxyUsername == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout, for instance when
      // bind is handed a view from another layout.
      return new DialogProxyConfigBinding((LinearLayout) rootView, textInputLayoutPassword,
          textInputLayoutUsername, tvProxyPassword, tvProxyUsername);
    }
    // getResourceName turns the int ID into its package:type/entry name so the exception message
    // is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
