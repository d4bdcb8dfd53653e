/*
 * Binds the dialog_selection layout: a ConstraintLayout root with a toolbar row, a search row, a
 * sort button, a RecyclerView and three text views. The inflate overloads create the tree and pass
 * it to bind. bind checks eight children one by one and builds the binding only if none is
 * missing; otherwise it reports the first missing ID. clRoot is filled from the root view itself
 * rather than from a lookup, so it and getRoot refer to the same object.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;
import com.pelvonia.hawking.views.ClearableEditText;

public final class DialogSelectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clRoot;

  @NonNull
  public final ConstraintLayout clSearch;

  @NonNull
  public final ConstraintLayout clToolbar;

  @NonNull
  public final ClearableEditText etSearchTextField;

  @NonNull
  public final ImageButton ivSort;

  @NonNull
  public final RecyclerView rvSelection;

  @NonNull
  public final TextView tvClear;

  @NonNull
  public final TextView tvClose;

  @NonNull
  public final TextView tvTitle;

  private DialogSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clRoot, @NonNull ConstraintLayout clSearch,
      @NonNull ConstraintLayout clToolbar, @NonNull ClearableEditText etSearchTextField,
      @NonNull ImageButton ivSort, @NonNull RecyclerView rvSelection, @NonNull TextView tvClear,
      @NonNull TextView tvClose, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.clRoot = clRoot;
    this.clSearch = clSearch;
    this.clToolbar = clToolbar;
    this.etSearchTextField = etSearchTextField;
    this.ivSort = ivSort;
    this.rvSelection = rvSelection;
    this.tvClear = tvClear;
    this.tvClose = tvClose;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSelectionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // findChildViewById searches only below rootView and would not return the root itself, so
      // clRoot is taken directly. A root that is not a ConstraintLayout fails here with
      // ClassCastException.
      ConstraintLayout clRoot = (ConstraintLayout) rootView;

      // The first absent view in this order decides the message. For example, if both tvClear and
      // tvTitle are missing, tvClear is reported because it is checked first.
      id = R.id.clSearch;
      ConstraintLayout clSearch = ViewBindings.findChildViewById(rootView, id);
      if (clSearch == null) {
        break missingId;
      }

      id = R.id.clToolbar;
      ConstraintLayout clToolbar = ViewBindings.findChildViewById(rootView, id);
      if (clToolbar == null) {
        break missingId;
      }

      id = R.id.etSearchTextField;
      // The lookup result is cast on assignment, so a view of another class under this ID throws
      // ClassCastException instead of being reported as missing.
      ClearableEditText etSearchTextField = ViewBindings.findChildViewById(rootView, id);
      if (etSearchTextField == null) {
        break missingId;
      }

      id = R.id.ivSort;
      ImageButton ivSort = ViewBindings.findChildViewById(rootView, id);
      if (ivSort == null) {
        break missingId;
      }

      id = R.id.rvSelection;
      RecyclerView rvSelection = ViewBindings.findChildViewById(rootView, id);
      if (rvSelection == null) {
        break missingId;
      }

      id = R.id.tvClear;
      TextView tvClear = ViewBindings.findChildViewById(rootView, id);
      if (tvClear == null) {
        break missingId;
      }

      id = R.id.tvClose;
      TextView tvClose = ViewBindings.findChildViewById(rootView, id);
      if (tvClose == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // rootView is passed twice, as the private root and as clRoot, which makes getRoot() and
      // clRoot identical.
      return new DialogSelectionBinding((ConstraintLayout) rootView, clRoot, clSearch, clToolbar,
          etSearchTextField, ivSort, rvSelection, tvClear, tvClose, tvTitle);
    }
    // id holds the ID of the lookup that broke out of the block, and its resource name goes into
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
