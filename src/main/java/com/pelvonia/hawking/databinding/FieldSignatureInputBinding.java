/*
 * Inflates or wraps the field_signature_input layout and gives typed access to its
 * ConstraintLayout root and four children: a Barrier, an ImageView, and the two ImageButtons
 * removeButton and signatureButton. Both inflate overloads route through bind. bind checks the
 * children in the order barrier, imageView, removeButton, signatureButton and stops at the first
 * one that is absent. Callers therefore get either a binding with every reference set or an
 * exception naming one missing id.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class FieldSignatureInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout helper that positions other views and draws nothing itself; it is still
   * looked up and required like the visible children.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageButton removeButton;

  @NonNull
  public final ImageButton signatureButton;

  private FieldSignatureInputBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier barrier, @NonNull ImageView imageView,
      @NonNull ImageButton removeButton, @NonNull ImageButton signatureButton) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.imageView = imageView;
    this.removeButton = removeButton;
    this.signatureButton = signatureButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldSignatureInputBinding inflate(@NonNull LayoutInflater inflater) {
    // The root comes back unattached and without layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldSignatureInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the layout params here. Attaching is left to the addView below, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.field_signature_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldSignatureInputBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be named in the error.
    int id;
    // Each failed lookup breaks out with id still set to that lookup, so the error names the first
    // missing view. A layout lacking both removeButton and signatureButton reports removeButton,
    // because signatureButton is never looked up.
    missingId: {
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.removeButton;
      ImageButton removeButton = ViewBindings.findChildViewById(rootView, id);
      if (removeButton == null) {
        break missingId;
      }

      id = R.id.signatureButton;
      ImageButton signatureButton = ViewBindings.findChildViewById(rootView, id);
      if (signatureButton == null) {
        break missingId;
      }

      // This is reached only when all four lookups returned non-null. The ConstraintLayout cast
      // throws ClassCastException if the root is of another type.
      return new FieldSignatureInputBinding((ConstraintLayout) rootView, barrier, imageView,
          removeButton, signatureButton);
    }
    // getResourceName turns the integer id into its resource name, so the message shows a readable
    // name rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
