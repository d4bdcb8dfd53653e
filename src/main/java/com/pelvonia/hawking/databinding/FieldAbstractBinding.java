/*
 * Binds the field_abstract layout to final fields under a ConstraintLayout root. The fields are an
 * info container, several icons, a label, a description, a separator, a LongPressableViewGroup for
 * content and an InvalidCollapsibleView. The inflate overloads build the tree and delegate to
 * bind, which looks up all eleven children in a fixed order. It constructs the binding only when
 * every lookup succeeds; otherwise the first missing ID is reported in a NullPointerException.
 * Callers can rely on every public field being non-null.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;
import com.pelvonia.hawking.views.InvalidCollapsibleView;
import com.pelvonia.hawking.views.LongPressableViewGroup;

public final class FieldAbstractBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clFieldInfo;

  @NonNull
  public final ImageView ivEditableIcon;

  @NonNull
  public final ImageView ivFieldLabelIcon;

  @NonNull
  public final ImageView ivGradient;

  @NonNull
  public final ImageView ivRequiredIcon;

  /**
   * Typed as the app's own view group, so the layout must declare that class under llFieldContent
   * for bind to succeed.
   */
  @NonNull
  public final LongPressableViewGroup llFieldContent;

  @NonNull
  public final ImageView retryDefaultValueIcon;

  @NonNull
  public final TextView tvFieldDescription;

  @NonNull
  public final TextView tvFieldLabel;

  /**
   * Held as plain View, so the layout may use any widget class for the separator.
   */
  @NonNull
  public final View vFieldSeparator;

  @NonNull
  public final InvalidCollapsibleView viewInvalidCollapsible;

  /**
   * Private: only bind calls this, after every argument has passed its null check.
   */
  private FieldAbstractBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clFieldInfo, @NonNull ImageView ivEditableIcon,
      @NonNull ImageView ivFieldLabelIcon, @NonNull ImageView ivGradient,
      @NonNull ImageView ivRequiredIcon, @NonNull LongPressableViewGroup llFieldContent,
      @NonNull ImageView retryDefaultValueIcon, @NonNull TextView tvFieldDescription,
      @NonNull TextView tvFieldLabel, @NonNull View vFieldSeparator,
      @NonNull InvalidCollapsibleView viewInvalidCollapsible) {
    this.rootView = rootView;
    this.clFieldInfo = clFieldInfo;
    this.ivEditableIcon = ivEditableIcon;
    this.ivFieldLabelIcon = ivFieldLabelIcon;
    this.ivGradient = ivGradient;
    this.ivRequiredIcon = ivRequiredIcon;
    this.llFieldContent = llFieldContent;
    this.retryDefaultValueIcon = retryDefaultValueIcon;
    this.tvFieldDescription = tvFieldDescription;
    this.tvFieldLabel = tvFieldLabel;
    this.vFieldSeparator = vFieldSeparator;
    this.viewInvalidCollapsible = viewInvalidCollapsible;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldAbstractBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldAbstractBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false stops the inflater from attaching; the explicit addView below handles attachToParent
    // and requires a non-null parent when it is true.
    View root = inflater.inflate(R.layout.field_abstract, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldAbstractBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each of the eleven steps sets id before searching, so breaking out leaves id at the first
    // absent child. For example, with both ivGradient and tvFieldLabel missing, ivGradient is
    // reported because it is checked earlier.
    missingId: {
      id = R.id.clFieldInfo;
      ConstraintLayout clFieldInfo = ViewBindings.findChildViewById(rootView, id);
      if (clFieldInfo == null) {
        break missingId;
      }

      id = R.id.ivEditableIcon;
      ImageView ivEditableIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivEditableIcon == null) {
        break missingId;
      }

      id = R.id.ivFieldLabelIcon;
      ImageView ivFieldLabelIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivFieldLabelIcon == null) {
        break missingId;
      }

      id = R.id.ivGradient;
      ImageView ivGradient = ViewBindings.findChildViewById(rootView, id);
      if (ivGradient == null) {
        break missingId;
      }

      id = R.id.ivRequiredIcon;
      ImageView ivRequiredIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivRequiredIcon == null) {
        break missingId;
      }

      id = R.id.llFieldContent;
      // The result is cast on assignment, so a different view class under this ID throws
      // ClassCastException rather than being treated as missing.
      LongPressableViewGroup llFieldContent = ViewBindings.findChildViewById(rootView, id);
      if (llFieldContent == null) {
        break missingId;
      }

      id = R.id.retryDefaultValueIcon;
      ImageView retryDefaultValueIcon = ViewBindings.findChildViewById(rootView, id);
      if (retryDefaultValueIcon == null) {
        break missingId;
      }

      id = R.id.tvFieldDescription;
      TextView tvFieldDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvFieldDescription == null) {
        break missingId;
      }

      id = R.id.tvFieldLabel;
      TextView tvFieldLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvFieldLabel == null) {
        break missingId;
      }

      id = R.id.vFieldSeparator;
      // Because the target type is View, this lookup fails only when the ID is absent, never on
      // the view's class.
      View vFieldSeparator = ViewBindings.findChildViewById(rootView, id);
      if (vFieldSeparator == null) {
        break missingId;
      }

      id = R.id.viewInvalidCollapsible;
      InvalidCollapsibleView viewInvalidCollapsible = ViewBindings.findChildViewById(rootView, id);
      if (viewInvalidCollapsible == null) {
        break missingId;
      }

      // The root cast succeeds only if the layout root is a ConstraintLayout.
      return new FieldAbstractBinding((ConstraintLayout) rootView, clFieldInfo, ivEditableIcon,
          ivFieldLabelIcon, ivGradient, ivRequiredIcon, llFieldContent, retryDefaultValueIcon,
          tvFieldDescription, tvFieldLabel, vFieldSeparator, viewInvalidCollapsible);
    }
    // id was last set by the lookup that failed, so the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
