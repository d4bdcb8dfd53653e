/*
 * Binds the activity_ink_editor layout: a ConstraintLayout root with a FrameLayout container and a
 * LoadingCard. inflate builds and binds the tree in one call. bind looks up the two children and
 * either returns the holder or throws NullPointerException with the missing view's resource name.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;
import com.pelvonia.hawking.views.LoadingCard;

public final class ActivityInkEditorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flInkEditorContainer;

  @NonNull
  public final LoadingCard vLoadingCard;

  private ActivityInkEditorBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flInkEditorContainer, @NonNull LoadingCard vLoadingCard) {
    this.rootView = rootView;
    this.flInkEditorContainer = flInkEditorContainer;
    this.vLoadingCard = vLoadingCard;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInkEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInkEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflation returns the layout's own root. Attachment,
    // when requested, happens through addView.
    View root = inflater.inflate(R.layout.activity_ink_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInkEditorBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so if vLoadingCard is missing after flInkEditorContainer was
    // found, the break leaves id equal to R.id.vLoadingCard.
    missingId: {
      id = R.id.flInkEditorContainer;
      FrameLayout flInkEditorContainer = ViewBindings.findChildViewById(rootView, id);
      if (flInkEditorContainer == null) {
        break missingId;
      }

      id = R.id.vLoadingCard;
      LoadingCard vLoadingCard = ViewBindings.findChildViewById(rootView, id);
      if (vLoadingCard == null) {
        break missingId;
      }

      // Fails with ClassCastException if the root is not a ConstraintLayout.
      return new ActivityInkEditorBinding((ConstraintLayout) rootView, flInkEditorContainer,
          vLoadingCard);
    }
    // Only reached through a break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
