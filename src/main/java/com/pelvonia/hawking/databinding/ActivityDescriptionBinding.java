/*
 * Binds the activity_description layout, a ConstraintLayout with a dismiss button, a scroll view,
 * a description text and a title. bind checks the four children in declaration order and, if any
 * is missing, throws NullPointerException naming it. Otherwise it returns the filled holder, which
 * inflate also returns.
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

public final class ActivityDescriptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton ivDismiss;

  @NonNull
  public final ScrollView svDescription;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvTitle;

  private ActivityDescriptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton ivDismiss, @NonNull ScrollView svDescription,
      @NonNull TextView tvDescription, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivDismiss = ivDismiss;
    this.svDescription = svDescription;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the returned root is detached and has no parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_description, parent, false);
    // Because the inflation above never attaches, this is the only place the root joins parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDescriptionBinding bind(@NonNull View rootView) {
    int id;
    // On a missed lookup the break skips the return, and id still holds the ID that failed, for
    // example R.id.svDescription when only the scroll view is absent.
    missingId: {
      id = R.id.ivDismiss;
      ImageButton ivDismiss = ViewBindings.findChildViewById(rootView, id);
      if (ivDismiss == null) {
        break missingId;
      }

      id = R.id.svDescription;
      ScrollView svDescription = ViewBindings.findChildViewById(rootView, id);
      if (svDescription == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ActivityDescriptionBinding((ConstraintLayout) rootView, ivDismiss, svDescription,
          tvDescription, tvTitle);
    }
    // Resolves the failing ID to its resource name, so the exception text is readable rather than
    // a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
