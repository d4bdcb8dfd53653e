/*
 * Binds the layout_vertical_bar layout, a ConstraintLayout root containing image buttons, a
 * SceneButton, images, a Space, LinearLayouts and two VerticalTextView labels, all exposed as
 * final fields. inflate builds the tree and calls bind, which looks up each child by ID in a fixed
 * order and throws on the first one absent, naming it by resource name. rlBundleToolbar is not
 * looked up but taken from the root itself, so it and getRoot() return the same object. Adding or
 * renaming a view in the layout needs a matching field, constructor parameter and lookup step
 * here.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;
import com.pelvonia.hawking.activities.bundle.SceneButton;
import com.pelvonia.hawking.util.widgets.VerticalTextView;

public final class LayoutVerticalBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnBundles;

  @NonNull
  public final SceneButton btnPrimary;

  @NonNull
  public final ImageButton btnSearch;

  @NonNull
  public final ImageButton btnSort;

  @NonNull
  public final LinearLayout llSceneInfo;

  @NonNull
  public final ImageView localRecordsIcon;

  @NonNull
  public final ImageView newVersionAvailableMark;

  @NonNull
  public final Space recordLocalIconNegativeMargin;

  /**
   * Always the same object as rootView, because bind passes the cast root for both constructor
   * arguments.
   */
  @NonNull
  public final ConstraintLayout rlBundleToolbar;

  @NonNull
  public final LinearLayout secondaryButtons;

  @NonNull
  public final VerticalTextView tvSceneSubTitle;

  @NonNull
  public final VerticalTextView tvSceneTitle;

  private LayoutVerticalBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnBundles, @NonNull SceneButton btnPrimary,
      @NonNull ImageButton btnSearch, @NonNull ImageButton btnSort,
      @NonNull LinearLayout llSceneInfo, @NonNull ImageView localRecordsIcon,
      @NonNull ImageView newVersionAvailableMark,
      @NonNull Space recordLocalIconNegativeMargin, @NonNull ConstraintLayout rlBundleToolbar,
      @NonNull LinearLayout secondaryButtons, @NonNull VerticalTextView tvSceneSubTitle,
      @NonNull VerticalTextView tvSceneTitle) {
    this.rootView = rootView;
    this.btnBundles = btnBundles;
    this.btnPrimary = btnPrimary;
    this.btnSearch = btnSearch;
    this.btnSort = btnSort;
    this.llSceneInfo = llSceneInfo;
    this.localRecordsIcon = localRecordsIcon;
    this.newVersionAvailableMark = newVersionAvailableMark;
    this.recordLocalIconNegativeMargin = recordLocalIconNegativeMargin;
    this.rlBundleToolbar = rlBundleToolbar;
    this.secondaryButtons = secondaryButtons;
    this.tvSceneSubTitle = tvSceneSubTitle;
    this.tvSceneTitle = tvSceneTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutVerticalBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutVerticalBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater produce matching layout params; the
    // view is added to parent only when attachToParent is true, which requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.layout_vertical_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutVerticalBarBinding bind(@NonNull View rootView) {
    // id is assigned before each lookup, so a break leaves it on the first missing child. For
    // example, with the four buttons and llSceneInfo present but localRecordsIcon absent, the
    // error names localRecordsIcon.
    int id;
    missingId: {
      id = R.id.btnBundles;
      ImageButton btnBundles = ViewBindings.findChildViewById(rootView, id);
      if (btnBundles == null) {
        break missingId;
      }

      id = R.id.btnPrimary;
      // SceneButton is a custom view type, so the view with this ID must be of that type for the
      // assignment to hold.
      SceneButton btnPrimary = ViewBindings.findChildViewById(rootView, id);
      if (btnPrimary == null) {
        break missingId;
      }

      id = R.id.btnSearch;
      ImageButton btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.btnSort;
      ImageButton btnSort = ViewBindings.findChildViewById(rootView, id);
      if (btnSort == null) {
        break missingId;
      }

      id = R.id.llSceneInfo;
      LinearLayout llSceneInfo = ViewBindings.findChildViewById(rootView, id);
      if (llSceneInfo == null) {
        break missingId;
      }

      id = R.id.localRecordsIcon;
      ImageView localRecordsIcon = ViewBindings.findChildViewById(rootView, id);
      if (localRecordsIcon == null) {
        break missingId;
      }

      id = R.id.newVersionAvailableMark;
      ImageView newVersionAvailableMark = ViewBindings.findChildViewById(rootView, id);
      if (newVersionAvailableMark == null) {
        break missingId;
      }

      id = R.id.recordLocalIconNegativeMargin;
      // recordLocalIconNegativeMargin is a Space and is required like the visible children; a
      // layout without it makes bind throw.
      Space recordLocalIconNegativeMargin = ViewBindings.findChildViewById(rootView, id);
      if (recordLocalIconNegativeMargin == null) {
        break missingId;
      }

      // The toolbar is the root layout itself.
      ConstraintLayout rlBundleToolbar = (ConstraintLayout) rootView;

      // id is not updated for rlBundleToolbar, since no lookup for it can fail; at this point it
      // still names recordLocalIconNegativeMargin and is overwritten here.
      id = R.id.secondaryButtons;
      LinearLayout secondaryButtons = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButtons == null) {
        break missingId;
      }

      id = R.id.tvSceneSubTitle;
      VerticalTextView tvSceneSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSceneSubTitle == null) {
        break missingId;
      }

      id = R.id.tvSceneTitle;
      // This is the last lookup; only after it succeeds are all twelve child fields known to be
      // non-null.
      VerticalTextView tvSceneTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSceneTitle == null) {
        break missingId;
      }

      // rootView is cast to ConstraintLayout again here for the rootView field, so the root and
      // rlBundleToolbar arguments are the same object.
      return new LayoutVerticalBarBinding((ConstraintLayout) rootView, btnBundles, btnPrimary,
          btnSearch, btnSort, llSceneInfo, localRecordsIcon, newVersionAvailableMark,
          recordLocalIconNegativeMargin, rlBundleToolbar, secondaryButtons, tvSceneSubTitle,
          tvSceneTitle);
    }
    // The resource name of the last assigned id becomes part of the message, telling a maintainer
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
