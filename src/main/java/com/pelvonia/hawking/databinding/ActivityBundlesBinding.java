/*
 * Binds the activity_bundles layout, which combines two nested bindings (footer and header) with a
 * RecyclerView and two separator Views. bind finds each child under the root and wraps the footer
 * and header views in ActivityBundlesFooterBinding and ActivityBundlesHeaderBinding as soon as
 * they are found. It constructs this binding only once all five children are present. The footer's
 * own bind runs before the header is even looked up.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class ActivityBundlesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested binding of the footer layout, so its views are reached through this object rather than
   * directly on this class.
   */
  @NonNull
  public final ActivityBundlesFooterBinding footer;

  @NonNull
  public final ActivityBundlesHeaderBinding header;

  @NonNull
  public final RecyclerView rvBundles;

  @NonNull
  public final View vFooterSeparator;

  @NonNull
  public final View vHeaderSeparator;

  private ActivityBundlesBinding(@NonNull ConstraintLayout rootView,
      @NonNull ActivityBundlesFooterBinding footer, @NonNull ActivityBundlesHeaderBinding header,
      @NonNull RecyclerView rvBundles, @NonNull View vFooterSeparator,
      @NonNull View vHeaderSeparator) {
    this.rootView = rootView;
    this.footer = footer;
    this.header = header;
    this.rvBundles = rvBundles;
    this.vFooterSeparator = vFooterSeparator;
    this.vHeaderSeparator = vHeaderSeparator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBundlesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBundlesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied through addView below, not here, so a null parent with true fails
    // there.
    View root = inflater.inflate(R.layout.activity_bundles, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBundlesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id tracks the view being looked up, so after a break it names the first missing one. A
    // missing rvBundles leaves id at R.id.rvBundles, after the footer and header have already been
    // bound.
    missingId: {
      id = R.id.footer;
      View footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }
      // ActivityBundlesFooterBinding.bind casts this view to ConstraintLayout and checks its three
      // children. If any are missing it throws here, before the header is looked up.
      ActivityBundlesFooterBinding binding_footer = ActivityBundlesFooterBinding.bind(footer);

      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      ActivityBundlesHeaderBinding binding_header = ActivityBundlesHeaderBinding.bind(header);

      id = R.id.rvBundles;
      RecyclerView rvBundles = ViewBindings.findChildViewById(rootView, id);
      if (rvBundles == null) {
        break missingId;
      }

      id = R.id.vFooterSeparator;
      View vFooterSeparator = ViewBindings.findChildViewById(rootView, id);
      if (vFooterSeparator == null) {
        break missingId;
      }

      id = R.id.vHeaderSeparator;
      View vHeaderSeparator = ViewBindings.findChildViewById(rootView, id);
      if (vHeaderSeparator == null) {
        break missingId;
      }

      // Reached only after all five lookups and both nested binds succeeded.
      return new ActivityBundlesBinding((ConstraintLayout) rootView, binding_footer, binding_header,
          rvBundles, vFooterSeparator, vHeaderSeparator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
