/*
 * Gives callers typed, final references to the views of the search_bar layout. Either inflate
 * overload creates the layout and hands its root to bind. bind resolves each required child by id,
 * stops at the first one that is absent, and only then calls the private constructor, so every
 * instance has all fields set.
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
import com.pelvonia.hawking.views.ClearableEditText;
import com.pelvonia.hawking.views.MaxHeightRecyclerView;

public final class SearchBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ClearableEditText etSearchTextField;

  @NonNull
  public final ImageView ivSearchQuery;

  @NonNull
  public final LinearLayout llQueries;

  @NonNull
  public final MaxHeightRecyclerView rvPreDefined;

  /**
   * Not looked up by id: bind takes it from the root view itself, so it cannot be reported as
   * missing, and it is the same object getRoot returns.
   */
  @NonNull
  public final ConstraintLayout searchRoot;

  @NonNull
  public final TextView tvQueryNameLabel;

  @NonNull
  public final TextView tvSearchCancel;

  private SearchBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ClearableEditText etSearchTextField, @NonNull ImageView ivSearchQuery,
      @NonNull LinearLayout llQueries, @NonNull MaxHeightRecyclerView rvPreDefined,
      @NonNull ConstraintLayout searchRoot, @NonNull TextView tvQueryNameLabel,
      @NonNull TextView tvSearchCancel) {
    this.rootView = rootView;
    this.etSearchTextField = etSearchTextField;
    this.ivSearchQuery = ivSearchQuery;
    this.llQueries = llQueries;
    this.rvPreDefined = rvPreDefined;
    this.searchRoot = searchRoot;
    this.tvQueryNameLabel = tvQueryNameLabel;
    this.tvSearchCancel = tvSearchCancel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchBarBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes in the XML are not turned into layout
    // params, and the view comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so parent only supplies layout params and the returned
    // view is the layout root, not the parent; addView below does the attaching, and it throws a
    // NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.search_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchBarBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id, which names the view in the error.
    int id;
    // Lookups run in field order, so if both llQueries and tvSearchCancel were absent, the break
    // after llQueries leaves id at R.id.llQueries and only that view is named.
    missingId: {
      id = R.id.etSearchTextField;
      ClearableEditText etSearchTextField = ViewBindings.findChildViewById(rootView, id);
      if (etSearchTextField == null) {
        break missingId;
      }

      id = R.id.ivSearchQuery;
      ImageView ivSearchQuery = ViewBindings.findChildViewById(rootView, id);
      if (ivSearchQuery == null) {
        break missingId;
      }

      id = R.id.llQueries;
      LinearLayout llQueries = ViewBindings.findChildViewById(rootView, id);
      if (llQueries == null) {
        break missingId;
      }

      id = R.id.rvPreDefined;
      MaxHeightRecyclerView rvPreDefined = ViewBindings.findChildViewById(rootView, id);
      if (rvPreDefined == null) {
        break missingId;
      }

      // This cast runs before the last two lookups, so a root that is not a ConstraintLayout fails
      // with ClassCastException even if those views are also absent.
      ConstraintLayout searchRoot = (ConstraintLayout) rootView;

      id = R.id.tvQueryNameLabel;
      TextView tvQueryNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvQueryNameLabel == null) {
        break missingId;
      }

      id = R.id.tvSearchCancel;
      TextView tvSearchCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchCancel == null) {
        break missingId;
      }

      return new SearchBarBinding((ConstraintLayout) rootView, etSearchTextField, ivSearchQuery,
          llQueries, rvPreDefined, searchRoot, tvQueryNameLabel, tvSearchCancel);
    }
    // Reached only through a break, since success returns inside the block; getResourceName gives
    // the package:type/entry form, such as com.pelvonia.hawking:id/tvSearchCancel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
