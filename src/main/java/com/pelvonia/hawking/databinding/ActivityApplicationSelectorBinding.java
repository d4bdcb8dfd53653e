/*
 * Binds the activity_application_selector layout to typed fields. These are buttons for code scan,
 * history, proxy config and starting an application, a URL text field, a dismiss button, a header,
 * a code-scan row and a loading card. inflate creates the view tree and delegates to bind. bind
 * checks all nine required children in a fixed order, wraps the header in its own
 * LayoutAppLogoBinding, and only then builds the instance through the private constructor. A
 * missing child aborts with a NullPointerException naming that ID.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;
import com.pelvonia.hawking.views.ClearableEditText;
import com.pelvonia.hawking.views.LoadingButton;
import com.pelvonia.hawking.views.LoadingCard;

public final class ActivityApplicationSelectorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LoadingButton btnCodeScan;

  @NonNull
  public final Button btnHistory;

  @NonNull
  public final Button btnProxyConfig;

  @NonNull
  public final LoadingButton btnStartApplication;

  @NonNull
  public final ClearableEditText etApplicationUrl;

  @NonNull
  public final ImageButton ivDismiss;

  /**
   * A nested binding rather than a View: the header layout's children are reached through this
   * object, which bind builds from the header view.
   */
  @NonNull
  public final LayoutAppLogoBinding llAppHeader;

  @NonNull
  public final LinearLayout llCodeScan;

  @NonNull
  public final LoadingCard vLoadingCard;

  /**
   * Only bind calls this, after every argument has been checked for null.
   */
  private ActivityApplicationSelectorBinding(@NonNull ConstraintLayout rootView,
      @NonNull LoadingButton btnCodeScan, @NonNull Button btnHistory,
      @NonNull Button btnProxyConfig, @NonNull LoadingButton btnStartApplication,
      @NonNull ClearableEditText etApplicationUrl, @NonNull ImageButton ivDismiss,
      @NonNull LayoutAppLogoBinding llAppHeader, @NonNull LinearLayout llCodeScan,
      @NonNull LoadingCard vLoadingCard) {
    this.rootView = rootView;
    this.btnCodeScan = btnCodeScan;
    this.btnHistory = btnHistory;
    this.btnProxyConfig = btnProxyConfig;
    this.btnStartApplication = btnStartApplication;
    this.etApplicationUrl = etApplicationUrl;
    this.ivDismiss = ivDismiss;
    this.llAppHeader = llAppHeader;
    this.llCodeScan = llCodeScan;
    this.vLoadingCard = vLoadingCard;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityApplicationSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityApplicationSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater. The root is added with addView below, so
    // parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_application_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityApplicationSelectorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is assigned before each lookup, so on break it holds the first missing view's ID. With
    // btnHistory absent, the block exits right after btnCodeScan succeeds, and id equals
    // R.id.btnHistory.
    missingId: {
      id = R.id.btnCodeScan;
      LoadingButton btnCodeScan = ViewBindings.findChildViewById(rootView, id);
      if (btnCodeScan == null) {
        break missingId;
      }

      id = R.id.btnHistory;
      Button btnHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnHistory == null) {
        break missingId;
      }

      id = R.id.btnProxyConfig;
      Button btnProxyConfig = ViewBindings.findChildViewById(rootView, id);
      if (btnProxyConfig == null) {
        break missingId;
      }

      id = R.id.btnStartApplication;
      LoadingButton btnStartApplication = ViewBindings.findChildViewById(rootView, id);
      if (btnStartApplication == null) {
        break missingId;
      }

      id = R.id.etApplicationUrl;
      ClearableEditText etApplicationUrl = ViewBindings.findChildViewById(rootView, id);
      if (etApplicationUrl == null) {
        break missingId;
      }

      id = R.id.ivDismiss;
      ImageButton ivDismiss = ViewBindings.findChildViewById(rootView, id);
      if (ivDismiss == null) {
        break missingId;
      }

      id = R.id.llAppHeader;
      // Looked up as a plain View, because its children are bound separately by
      // LayoutAppLogoBinding.
      View llAppHeader = ViewBindings.findChildViewById(rootView, id);
      if (llAppHeader == null) {
        break missingId;
      }
      // Runs before llCodeScan and vLoadingCard are looked up, so anything raised while binding
      // the header surfaces ahead of the checks on those two.
      LayoutAppLogoBinding binding_llAppHeader = LayoutAppLogoBinding.bind(llAppHeader);

      id = R.id.llCodeScan;
      LinearLayout llCodeScan = ViewBindings.findChildViewById(rootView, id);
      if (llCodeScan == null) {
        break missingId;
      }

      id = R.id.vLoadingCard;
      LoadingCard vLoadingCard = ViewBindings.findChildViewById(rootView, id);
      if (vLoadingCard == null) {
        break missingId;
      }

      // The root cast throws ClassCastException when the layout's top view is not a
      // ConstraintLayout.
      return new ActivityApplicationSelectorBinding((ConstraintLayout) rootView, btnCodeScan,
          btnHistory, btnProxyConfig, btnStartApplication, etApplicationUrl, ivDismiss,
          binding_llAppHeader, llCodeScan, vLoadingCard);
    }
    // getResourceName turns the numeric ID into a readable package:type/name string for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
