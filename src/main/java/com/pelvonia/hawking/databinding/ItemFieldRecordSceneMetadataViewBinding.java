/*
 * Gives typed access to the item_field_record_scene_metadata_view layout: a ConstraintLayout root
 * with four TextViews for the created and updated values. The inflate overloads create the tree,
 * attach it to a parent only when asked, and call bind. bind resolves the four children in a fixed
 * order and builds the binding only if all are found.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

/**
 * Holds the root and four TextViews that bind has already found, so none of the public fields is
 * null.
 */
public final class ItemFieldRecordSceneMetadataViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvCreatedAt;

  @NonNull
  public final TextView tvCreatedBy;

  @NonNull
  public final TextView tvUpdatedAt;

  @NonNull
  public final TextView tvUpdatedBy;

  /**
   * Private, so the only way to get an instance is through bind's checks.
   */
  private ItemFieldRecordSceneMetadataViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvCreatedAt, @NonNull TextView tvCreatedBy, @NonNull TextView tvUpdatedAt,
      @NonNull TextView tvUpdatedBy) {
    this.rootView = rootView;
    this.tvCreatedAt = tvCreatedAt;
    this.tvCreatedBy = tvCreatedBy;
    this.tvUpdatedAt = tvUpdatedAt;
    this.tvUpdatedBy = tvUpdatedBy;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root's layout parameters are not tied to any container.
   */
  @NonNull
  public static ItemFieldRecordSceneMetadataViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated unattached and then added with addView, so bind always gets the inflated
   * root; a true attachToParent with a null parent fails at addView.
   */
  @NonNull
  public static ItemFieldRecordSceneMetadataViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_field_record_scene_metadata_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups run in the order tvCreatedAt, tvCreatedBy, tvUpdatedAt, tvUpdatedBy; for example,
   * if only tvUpdatedAt and tvUpdatedBy are missing, the error names tvUpdatedAt, and tvUpdatedBy
   * is never searched.
   */
  @NonNull
  public static ItemFieldRecordSceneMetadataViewBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.tvCreatedAt;
      TextView tvCreatedAt = ViewBindings.findChildViewById(rootView, id);
      if (tvCreatedAt == null) {
        break missingId;
      }

      id = R.id.tvCreatedBy;
      TextView tvCreatedBy = ViewBindings.findChildViewById(rootView, id);
      if (tvCreatedBy == null) {
        break missingId;
      }

      id = R.id.tvUpdatedAt;
      TextView tvUpdatedAt = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdatedAt == null) {
        break missingId;
      }

      id = R.id.tvUpdatedBy;
      TextView tvUpdatedBy = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdatedBy == null) {
        break missingId;
      }

      // Needs the layout root to be a ConstraintLayout; otherwise ClassCastException is thrown.
      return new ItemFieldRecordSceneMetadataViewBinding((ConstraintLayout) rootView, tvCreatedAt,
          tvCreatedBy, tvUpdatedAt, tvUpdatedBy);
    }
    // id is the value set just before the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
