/*
 * Binds the activity_applications layout, exposing twelve child views. They are five ImageButtons
 * (add, done editing, edit, right triangle, dismiss), a toolbar row, a rounded logo image,
 * separate RecyclerViews and headings for active and inactive applications, and a loading card.
 * Callers get an instance from an inflate overload, or from bind on an existing view. bind
 * resolves all twelve IDs in field order and returns only when each is found; otherwise it throws
 * a NullPointerException naming the first absent ID.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;
import com.pelvonia.hawking.views.LoadingCard;
import com.makeramen.roundedimageview.RoundedImageView;

public final class ActivityApplicationsBinding implements ViewBinding {
  /**
   * Private, unlike the public child fields; it is exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field is final and non-null and fixed at construction, so a binding cannot be
   * re-pointed at another view tree. Calling bind on a new root gives a fresh instance.
   */
  @NonNull
  public final ImageButton btnAddApplication;

  @NonNull
  public final ImageButton btnDoneEditing;

  @NonNull
  public final ImageButton btnEditApplications;

  @NonNull
  public final ImageButton btnRightTriangle;

  @NonNull
  public final ImageButton ivDismiss;

  @NonNull
  public final LinearLayout llToolbar;

  @NonNull
  public final RoundedImageView rivSelectedAppLogo;

  /**
   * The two lists are distinct views with their own IDs. bind only locates them and configures
   * neither, so each needs its own adapter and layout manager from the caller.
   */
  @NonNull
  public final RecyclerView rvActiveApplications;

  @NonNull
  public final RecyclerView rvInactiveApplications;

  @NonNull
  public final TextView tvActiveApplications;

  @NonNull
  public final TextView tvInactiveApplications;

  @NonNull
  public final LoadingCard vLoadingCard;

  /**
   * Plain field assignment; all lookup and null checking happen in bind before this runs.
   */
  private ActivityApplicationsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnAddApplication, @NonNull ImageButton btnDoneEditing,
      @NonNull ImageButton btnEditApplications, @NonNull ImageButton btnRightTriangle,
      @NonNull ImageButton ivDismiss, @NonNull LinearLayout llToolbar,
      @NonNull RoundedImageView rivSelectedAppLogo, @NonNull RecyclerView rvActiveApplications,
      @NonNull RecyclerView rvInactiveApplications, @NonNull TextView tvActiveApplications,
      @NonNull TextView tvInactiveApplications, @NonNull LoadingCard vLoadingCard) {
    this.rootView = rootView;
    this.btnAddApplication = btnAddApplication;
    this.btnDoneEditing = btnDoneEditing;
    this.btnEditApplications = btnEditApplications;
    this.btnRightTriangle = btnRightTriangle;
    this.ivDismiss = ivDismiss;
    this.llToolbar = llToolbar;
    this.rivSelectedAppLogo = rivSelectedAppLogo;
    this.rvActiveApplications = rvActiveApplications;
    this.rvInactiveApplications = rvInactiveApplications;
    this.tvActiveApplications = tvActiveApplications;
    this.tvInactiveApplications = tvInactiveApplications;
    this.vLoadingCard = vLoadingCard;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityApplicationsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityApplicationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is fixed at false here and done by addView below instead, so a true attachToParent
    // with a null parent fails at that call.
    View root = inflater.inflate(R.layout.activity_applications, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityApplicationsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in field order and stop at the first null. id is updated before each one, so
    // after a break it still names the missing view. For instance, a layout without
    // rvInactiveApplications passes the first eight checks and leaves id equal to
    // R.id.rvInactiveApplications.
    missingId: {
      id = R.id.btnAddApplication;
      // The result is assigned to a typed local, so a view of another class under this ID throws
      // ClassCastException rather than breaking out.
      ImageButton btnAddApplication = ViewBindings.findChildViewById(rootView, id);
      if (btnAddApplication == null) {
        break missingId;
      }

      id = R.id.btnDoneEditing;
      ImageButton btnDoneEditing = ViewBindings.findChildViewById(rootView, id);
      if (btnDoneEditing == null) {
        break missingId;
      }

      id = R.id.btnEditApplications;
      ImageButton btnEditApplications = ViewBindings.findChildViewById(rootView, id);
      if (btnEditApplications == null) {
        break missingId;
      }

      id = R.id.btnRightTriangle;
      ImageButton btnRightTriangle = ViewBindings.findChildViewById(rootView, id);
      if (btnRightTriangle == null) {
        break missingId;
      }

      id = R.id.ivDismiss;
      ImageButton ivDismiss = ViewBindings.findChildViewById(rootView, id);
      if (ivDismiss == null) {
        break missingId;
      }

      id = R.id.llToolbar;
      LinearLayout llToolbar = ViewBindings.findChildViewById(rootView, id);
      if (llToolbar == null) {
        break missingId;
      }

      id = R.id.rivSelectedAppLogo;
      RoundedImageView rivSelectedAppLogo = ViewBindings.findChildViewById(rootView, id);
      if (rivSelectedAppLogo == null) {
        break missingId;
      }

      id = R.id.rvActiveApplications;
      RecyclerView rvActiveApplications = ViewBindings.findChildViewById(rootView, id);
      if (rvActiveApplications == null) {
        break missingId;
      }

      id = R.id.rvInactiveApplications;
      RecyclerView rvInactiveApplications = ViewBindings.findChildViewById(rootView, id);
      if (rvInactiveApplications == null) {
        break missingId;
      }

      id = R.id.tvActiveApplications;
      TextView tvActiveApplications = ViewBindings.findChildViewById(rootView, id);
      if (tvActiveApplications == null) {
        break missingId;
      }

      id = R.id.tvInactiveApplications;
      TextView tvInactiveApplications = ViewBindings.findChildViewById(rootView, id);
      if (tvInactiveApplications == null) {
        break missingId;
      }

      id = R.id.vLoadingCard;
      LoadingCard vLoadingCard = ViewBindings.findChildViewById(rootView, id);
      if (vLoadingCard == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded; the root cast requires a ConstraintLayout
      // at the top of the layout.
      return new ActivityApplicationsBinding((ConstraintLayout) rootView, btnAddApplication,
          btnDoneEditing, btnEditApplications, btnRightTriangle, ivDismiss, llToolbar,
          rivSelectedAppLogo, rvActiveApplications, rvInactiveApplications, tvActiveApplications,
          tvInactiveApplications, vLoadingCard);
    }
    // Resolves the last assigned id into its resource name, so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
