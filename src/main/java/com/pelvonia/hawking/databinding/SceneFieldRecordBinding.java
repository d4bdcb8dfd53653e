/*
 * Binds the scene_field_record layout: a CoordinatorLayout, a RecyclerView and three alert views
 * (an icon, message text and a LinearLayout). bind looks up all five children in a fixed order and
 * constructs the binding only when every one is found. The first one missing ends the search, and
 * its id is reported in a NullPointerException.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class SceneFieldRecordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CoordinatorLayout clSceneFragment;

  @NonNull
  public final ImageView imageAlertIcon;

  @NonNull
  public final LinearLayout llAlertMessageView;

  /**
   * RecyclerView found by id under the root; it is not null in any constructed binding.
   */
  @NonNull
  public final RecyclerView rvFieldsCollection;

  @NonNull
  public final TextView textAlertMessage;

  private SceneFieldRecordBinding(@NonNull ConstraintLayout rootView,
      @NonNull CoordinatorLayout clSceneFragment, @NonNull ImageView imageAlertIcon,
      @NonNull LinearLayout llAlertMessageView, @NonNull RecyclerView rvFieldsCollection,
      @NonNull TextView textAlertMessage) {
    this.rootView = rootView;
    this.clSceneFragment = clSceneFragment;
    this.imageAlertIcon = imageAlertIcon;
    this.llAlertMessageView = llAlertMessageView;
    this.rvFieldsCollection = rvFieldsCollection;
    this.textAlertMessage = textAlertMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SceneFieldRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached root with no layout params supplied by a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SceneFieldRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; the attachToParent branch calls addView instead, so it
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.scene_field_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SceneFieldRecordBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by name.
    int id;
    // Lookup order is clSceneFragment, imageAlertIcon, llAlertMessageView, rvFieldsCollection,
    // textAlertMessage. If only textAlertMessage is absent, the first four succeed, id is left at
    // R.id.textAlertMessage, and that name is resolved and thrown. A gap earlier in the order
    // hides any later ones.
    missingId: {
      id = R.id.clSceneFragment;
      CoordinatorLayout clSceneFragment = ViewBindings.findChildViewById(rootView, id);
      if (clSceneFragment == null) {
        break missingId;
      }

      id = R.id.imageAlertIcon;
      ImageView imageAlertIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageAlertIcon == null) {
        break missingId;
      }

      id = R.id.llAlertMessageView;
      LinearLayout llAlertMessageView = ViewBindings.findChildViewById(rootView, id);
      if (llAlertMessageView == null) {
        break missingId;
      }

      id = R.id.rvFieldsCollection;
      RecyclerView rvFieldsCollection = ViewBindings.findChildViewById(rootView, id);
      if (rvFieldsCollection == null) {
        break missingId;
      }

      id = R.id.textAlertMessage;
      TextView textAlertMessage = ViewBindings.findChildViewById(rootView, id);
      if (textAlertMessage == null) {
        break missingId;
      }

      // The ConstraintLayout cast comes last, so a root of the wrong type fails with
      // ClassCastException only after all five views are found.
      return new SceneFieldRecordBinding((ConstraintLayout) rootView, clSceneFragment,
          imageAlertIcon, llAlertMessageView, rvFieldsCollection, textAlertMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
