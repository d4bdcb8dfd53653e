/*
 * Binds the layout_app_logo layout, whose LinearLayout root holds a version text view exposed as
 * tvAppVersion. inflate creates the tree and calls bind, which performs the single required
 * lookup.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class LayoutAppLogoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvAppVersion;

  private LayoutAppLogoBinding(@NonNull LinearLayout rootView, @NonNull TextView tvAppVersion) {
    this.rootView = rootView;
    this.tvAppVersion = tvAppVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAppLogoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAppLogoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that adding to parent stays conditional on attachToParent, which
    // then requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_app_logo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAppLogoBinding bind(@NonNull View rootView) {
    // With one lookup, id can only hold R.id.tvAppVersion when the break is taken, so the
    // exception always names that view.
    int id;
    missingId: {
      id = R.id.tvAppVersion;
      TextView tvAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvAppVersion == null) {
        break missingId;
      }

      // The root must be a LinearLayout or the cast throws.
      return new LayoutAppLogoBinding((LinearLayout) rootView, tvAppVersion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
