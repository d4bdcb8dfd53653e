/*
 * Holds the views of the field_full_image_view layout: a ConstraintLayout root, an ImageView and a
 * print ImageButton. inflate creates the tree and passes it to bind, which finds both children by
 * ID in order and throws naming the first missing one. Otherwise it casts the root and returns the
 * holder.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class FieldFullImageViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageButton printButton;

  private FieldFullImageViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageView, @NonNull ImageButton printButton) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.printButton = printButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldFullImageViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root's layout_ attributes are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldFullImageViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; it is attached afterwards, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.field_full_image_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldFullImageViewBinding bind(@NonNull View rootView) {
    // id carries the ID being searched, so if imageView is missing the message names it and
    // printButton is not looked up.
    int id;
    missingId: {
      id = R.id.imageView;
      // The ImageView type is checked by the cast on assignment; a view with this ID of an
      // unrelated class throws ClassCastException.
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.printButton;
      ImageButton printButton = ViewBindings.findChildViewById(rootView, id);
      if (printButton == null) {
        break missingId;
      }

      // The root cast runs after both lookups succeed, so a wrong root type throws
      // ClassCastException only then.
      return new FieldFullImageViewBinding((ConstraintLayout) rootView, imageView, printButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
