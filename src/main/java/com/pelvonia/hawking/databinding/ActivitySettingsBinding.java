/*
 * Binds the settings screen layout to typed fields, so callers reach its views without repeating
 * lookups. Either inflate overload creates the view tree and hands it to bind. bind looks up nine
 * required descendant views by id in a fixed order and fails on the first one that is absent. A
 * caller that already holds the inflated tree can call bind directly, and getRoot returns the view
 * to install as content.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Root of the layout. bind casts the passed view to ConstraintLayout, so a layout whose top
   * element is another type fails there with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btSyncCancelButton;

  @NonNull
  public final ImageView ivCloud;

  @NonNull
  public final ImageButton ivDismiss;

  @NonNull
  public final ImageView ivSyncIcon;

  @NonNull
  public final ConstraintLayout llManualSyncInfo;

  @NonNull
  public final RecyclerView recyclerViewSettings;

  @NonNull
  public final ConstraintLayout syncMaskView;

  @NonNull
  public final TextView tvSyncCollectionName;

  @NonNull
  public final TextView tvSyncInfo;

  /**
   * Private, so instances come only from bind, after every view has been found non-null.
   */
  private ActivitySettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btSyncCancelButton, @NonNull ImageView ivCloud,
      @NonNull ImageButton ivDismiss, @NonNull ImageView ivSyncIcon,
      @NonNull ConstraintLayout llManualSyncInfo, @NonNull RecyclerView recyclerViewSettings,
      @NonNull ConstraintLayout syncMaskView, @NonNull TextView tvSyncCollectionName,
      @NonNull TextView tvSyncInfo) {
    this.rootView = rootView;
    this.btSyncCancelButton = btSyncCancelButton;
    this.ivCloud = ivCloud;
    this.ivDismiss = ivDismiss;
    this.ivSyncIcon = ivSyncIcon;
    this.llManualSyncInfo = llManualSyncInfo;
    this.recyclerViewSettings = recyclerViewSettings;
    this.syncMaskView = syncMaskView;
    this.tvSyncCollectionName = tvSyncCollectionName;
    this.tvSyncInfo = tvSyncInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is never
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the inflated root itself rather than the parent,
    // while still letting the parent supply layout params for it.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      // When attachToParent is true, the parent must be non-null because it is dereferenced here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // A missing view leaves the block early so the exception below can name its id.
    int id;
    // Lookups run in field order, and only the first absent view is reported. If ivCloud and
    // tvSyncInfo are both missing, the message names ivCloud.
    missingId: {
      id = R.id.btSyncCancelButton;
      Button btSyncCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (btSyncCancelButton == null) {
        break missingId;
      }

      id = R.id.ivCloud;
      ImageView ivCloud = ViewBindings.findChildViewById(rootView, id);
      if (ivCloud == null) {
        break missingId;
      }

      id = R.id.ivDismiss;
      ImageButton ivDismiss = ViewBindings.findChildViewById(rootView, id);
      if (ivDismiss == null) {
        break missingId;
      }

      id = R.id.ivSyncIcon;
      ImageView ivSyncIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSyncIcon == null) {
        break missingId;
      }

      id = R.id.llManualSyncInfo;
      ConstraintLayout llManualSyncInfo = ViewBindings.findChildViewById(rootView, id);
      if (llManualSyncInfo == null) {
        break missingId;
      }

      id = R.id.recyclerViewSettings;
      RecyclerView recyclerViewSettings = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewSettings == null) {
        break missingId;
      }

      id = R.id.syncMaskView;
      ConstraintLayout syncMaskView = ViewBindings.findChildViewById(rootView, id);
      if (syncMaskView == null) {
        break missingId;
      }

      id = R.id.tvSyncCollectionName;
      TextView tvSyncCollectionName = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncCollectionName == null) {
        break missingId;
      }

      id = R.id.tvSyncInfo;
      TextView tvSyncInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncInfo == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned views, so every field of the binding is
      // non-null.
      return new ActivitySettingsBinding((ConstraintLayout) rootView, btSyncCancelButton, ivCloud,
          ivDismiss, ivSyncIcon, llManualSyncInfo, recyclerViewSettings, syncMaskView,
          tvSyncCollectionName, tvSyncInfo);
    }
    // getResourceName turns the integer id of the failed lookup into a readable name of the form
    // package:id/entry, pointing at the layout entry to check.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
