/*
 * Holds typed references for the sub_query_abstract layout, a ConstraintLayout root with an icon,
 * a label container and two LinearLayout areas. inflate builds the layout, and bind resolves five
 * children by id before the private constructor stores them, so a returned binding has every field
 * set. A missing child instead ends binding with a NullPointerException carrying its resource
 * name.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class SubQueryAbstractBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivRequiredIcon;

  /**
   * Typed ConstraintLayout, so a view of another class under this id makes bind throw
   * ClassCastException at its assignment.
   */
  @NonNull
  public final ConstraintLayout llLabel;

  @NonNull
  public final LinearLayout llSubQueryContent;

  @NonNull
  public final LinearLayout llSubQueryInfo;

  @NonNull
  public final TextView tvSubQueryLabel;

  private SubQueryAbstractBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivRequiredIcon, @NonNull ConstraintLayout llLabel,
      @NonNull LinearLayout llSubQueryContent, @NonNull LinearLayout llSubQueryInfo,
      @NonNull TextView tvSubQueryLabel) {
    this.rootView = rootView;
    this.ivRequiredIcon = ivRequiredIcon;
    this.llLabel = llLabel;
    this.llSubQueryContent = llSubQueryContent;
    this.llSubQueryInfo = llSubQueryInfo;
    this.tvSubQueryLabel = tvSubQueryLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubQueryAbstractBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubQueryAbstractBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself; parent alone only affects layout params, while
    // attachToParent true triggers addView below and needs a non-null parent.
    View root = inflater.inflate(R.layout.sub_query_abstract, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubQueryAbstractBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id, which names the view in the error.
    int id;
    // The first absent view wins: with llSubQueryInfo and tvSubQueryLabel both missing, id stays
    // at R.id.llSubQueryInfo and tvSubQueryLabel is never searched.
    missingId: {
      id = R.id.ivRequiredIcon;
      ImageView ivRequiredIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivRequiredIcon == null) {
        break missingId;
      }

      id = R.id.llLabel;
      ConstraintLayout llLabel = ViewBindings.findChildViewById(rootView, id);
      if (llLabel == null) {
        break missingId;
      }

      id = R.id.llSubQueryContent;
      LinearLayout llSubQueryContent = ViewBindings.findChildViewById(rootView, id);
      if (llSubQueryContent == null) {
        break missingId;
      }

      id = R.id.llSubQueryInfo;
      LinearLayout llSubQueryInfo = ViewBindings.findChildViewById(rootView, id);
      if (llSubQueryInfo == null) {
        break missingId;
      }

      id = R.id.tvSubQueryLabel;
      TextView tvSubQueryLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSubQueryLabel == null) {
        break missingId;
      }

      // The root is cast only after all five lookups succeed, so a wrong root type shows up as
      // ClassCastException, not the missing-view error.
      return new SubQueryAbstractBinding((ConstraintLayout) rootView, ivRequiredIcon, llLabel,
          llSubQueryContent, llSubQueryInfo, tvSubQueryLabel);
    }
    // Runs only after a break, since a full bind returns from inside the block; the message
    // carries the package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
