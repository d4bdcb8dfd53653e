/*
 * Binds the dialog_sort layout, a ConstraintLayout holding an ImageView and a RecyclerView of sort
 * attributes, to final fields. Either inflate overload creates the tree from R.layout.dialog_sort
 * and delegates to bind. bind resolves both children before constructing the instance and throws a
 * NullPointerException naming the first one it cannot find.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class DialogSortBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivTriangle;

  @NonNull
  public final RecyclerView rvSortAttributes;

  private DialogSortBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivTriangle,
      @NonNull RecyclerView rvSortAttributes) {
    this.rootView = rootView;
    this.ivTriangle = ivTriangle;
    this.rvSortAttributes = rvSortAttributes;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSortBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root here; the addView below does it only when asked, and
    // then parent must be non-null.
    View root = inflater.inflate(R.layout.dialog_sort, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSortBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // ivTriangle is checked before rvSortAttributes. A null from either jumps past the return with
    // id still holding that child's ID.
    missingId: {
      id = R.id.ivTriangle;
      ImageView ivTriangle = ViewBindings.findChildViewById(rootView, id);
      if (ivTriangle == null) {
        break missingId;
      }

      id = R.id.rvSortAttributes;
      RecyclerView rvSortAttributes = ViewBindings.findChildViewById(rootView, id);
      if (rvSortAttributes == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout.
      return new DialogSortBinding((ConstraintLayout) rootView, ivTriangle, rvSortAttributes);
    }
    // The resource name of the missing ID forms the exception message, for example the entry name
    // ivTriangle when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
