/*
 * Inflates or wraps the field_referrer_view layout and keeps typed references to its
 * ConstraintLayout root, the ivInteractiveIcon image and the tvLabel text view. Both inflate
 * overloads end in bind, which looks up each child by id in a fixed order. It either returns a
 * binding holding all of them or throws, naming the first id it could not find. The references are
 * final, so a binding stays tied to the one view tree it was built from.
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

public final class FieldReferrerViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivInteractiveIcon;

  @NonNull
  public final TextView tvLabel;

  private FieldReferrerViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivInteractiveIcon, @NonNull TextView tvLabel) {
    this.rootView = rootView;
    this.ivInteractiveIcon = ivInteractiveIcon;
    this.tvLabel = tvLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldReferrerViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the new root gets no layout params from any container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldReferrerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself, because false is passed here even when
    // attachToParent is true. parent only shapes the layout params, and the addView below does the
    // attaching, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.field_referrer_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldReferrerViewBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be named in the error.
    int id;
    // A break skips the return and leaves id holding the lookup that failed. For example, if
    // ivInteractiveIcon is found but tvLabel is not, the error is built from R.id.tvLabel.
    missingId: {
      id = R.id.ivInteractiveIcon;
      ImageView ivInteractiveIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivInteractiveIcon == null) {
        break missingId;
      }

      id = R.id.tvLabel;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      // This cast holds only when the layout's root is a ConstraintLayout or a subclass of it; any
      // other root throws ClassCastException.
      return new FieldReferrerViewBinding((ConstraintLayout) rootView, ivInteractiveIcon, tvLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
