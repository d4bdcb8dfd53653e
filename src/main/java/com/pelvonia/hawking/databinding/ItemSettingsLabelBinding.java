/*
 * Binds the item_settings_label layout, exposing its root ConstraintLayout and five children: a
 * nested detail container, an indicator icon, a loading progress bar and detail and title texts.
 * The inflate overloads create the view tree and then call bind, which locates every child by ID
 * in one fixed order before the private constructor stores them. If any child is absent, bind
 * throws and no binding is created, so every public field of a returned instance refers to a view
 * found in the tree.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class ItemSettingsLabelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clDetailContainer;

  @NonNull
  public final ImageView ivIndicatorIcon;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final TextView textViewDetail;

  @NonNull
  public final TextView textViewTitle;

  private ItemSettingsLabelBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clDetailContainer, @NonNull ImageView ivIndicatorIcon,
      @NonNull ProgressBar pbLoading, @NonNull TextView textViewDetail,
      @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.clDetailContainer = clDetailContainer;
    this.ivIndicatorIcon = ivIndicatorIcon;
    this.pbLoading = pbLoading;
    this.textViewDetail = textViewDetail;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSettingsLabelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSettingsLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params; attachToRoot
    // stays false and the add is done below only when attachToParent is true, which then requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.item_settings_label, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSettingsLabelBinding bind(@NonNull View rootView) {
    // Tracks the ID currently being looked up. Because it is set before each search, a break
    // leaves it on the first missing child; with clDetailContainer and ivIndicatorIcon present but
    // pbLoading absent, the error names pbLoading.
    int id;
    missingId: {
      id = R.id.clDetailContainer;
      // clDetailContainer is a ConstraintLayout nested under the root, distinct from rootView, and
      // is found by ID like the other children.
      ConstraintLayout clDetailContainer = ViewBindings.findChildViewById(rootView, id);
      if (clDetailContainer == null) {
        break missingId;
      }

      id = R.id.ivIndicatorIcon;
      ImageView ivIndicatorIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIndicatorIcon == null) {
        break missingId;
      }

      id = R.id.pbLoading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.textViewDetail;
      TextView textViewDetail = ViewBindings.findChildViewById(rootView, id);
      if (textViewDetail == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // The five lookups run in the order clDetailContainer, ivIndicatorIcon, pbLoading,
      // textViewDetail, textViewTitle, so only the first absent view is reported, even if several
      // are missing.
      return new ItemSettingsLabelBinding((ConstraintLayout) rootView, clDetailContainer,
          ivIndicatorIcon, pbLoading, textViewDetail, textViewTitle);
    }
    // The numeric ID is converted to its resource name so the NullPointerException message
    // identifies the view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
