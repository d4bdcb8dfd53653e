/*
 * Gives typed access to the views of the search_bar_query layout, whose root is a LinearLayout. An
 * inflate overload builds the layout and passes its root to bind. bind resolves six children by id
 * in a fixed order and stops at the first absent one with a NullPointerException naming it; the
 * private constructor only stores references already checked.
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

public final class SearchBarQueryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnQuerySearch;

  /**
   * Declared as plain View, so any view class under this id is accepted.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout llQueryDescription;

  @NonNull
  public final LinearLayout llSubQueries;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvQuery;

  private SearchBarQueryBinding(@NonNull LinearLayout rootView, @NonNull TextView btnQuerySearch,
      @NonNull View divider, @NonNull LinearLayout llQueryDescription,
      @NonNull LinearLayout llSubQueries, @NonNull TextView tvName, @NonNull TextView tvQuery) {
    this.rootView = rootView;
    this.btnQuerySearch = btnQuerySearch;
    this.divider = divider;
    this.llQueryDescription = llQueryDescription;
    this.llSubQueries = llSubQueries;
    this.tvName = tvName;
    this.tvQuery = tvQuery;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchBarQueryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchBarQueryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view comes back unattached even when attachToParent is true, and parent only lends
    // layout params; addView then attaches it, so a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.search_bar_query, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchBarQueryBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id, which names the view in the error.
    int id;
    // If tvName and tvQuery were both absent, the break after tvName leaves id at R.id.tvName and
    // the message names that view only.
    missingId: {
      id = R.id.btnQuerySearch;
      TextView btnQuerySearch = ViewBindings.findChildViewById(rootView, id);
      if (btnQuerySearch == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.llQueryDescription;
      LinearLayout llQueryDescription = ViewBindings.findChildViewById(rootView, id);
      if (llQueryDescription == null) {
        break missingId;
      }

      id = R.id.llSubQueries;
      LinearLayout llSubQueries = ViewBindings.findChildViewById(rootView, id);
      if (llSubQueries == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvQuery;
      TextView tvQuery = ViewBindings.findChildViewById(rootView, id);
      if (tvQuery == null) {
        break missingId;
      }

      // The root cast comes last, so a wrong root type with all six children present throws
      // ClassCastException rather than the missing-view error.
      return new SearchBarQueryBinding((LinearLayout) rootView, btnQuerySearch, divider,
          llQueryDescription, llSubQueries, tvName, tvQuery);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
