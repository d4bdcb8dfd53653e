/*
 * Wraps the scene_box_collection layout, whose single required child is the RecyclerView
 * rvBoxCollection. The inflate overloads create the root and pass it to bind. bind either returns
 * the binding or throws a NullPointerException naming the missing id.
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

public final class SceneBoxCollectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Looked up below the root by id in bind, and never null once the binding exists.
   */
  @NonNull
  public final RecyclerView rvBoxCollection;

  private SceneBoxCollectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvBoxCollection) {
    this.rootView = rootView;
    this.rvBoxCollection = rvBoxCollection;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SceneBoxCollectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SceneBoxCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is deferred to addView below, where a true attachToParent needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.scene_box_collection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SceneBoxCollectionBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by name.
    int id;
    // With only one lookup, id can only hold rvBoxCollection's id when the block is left early.
    missingId: {
      id = R.id.rvBoxCollection;
      RecyclerView rvBoxCollection = ViewBindings.findChildViewById(rootView, id);
      if (rvBoxCollection == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new SceneBoxCollectionBinding((ConstraintLayout) rootView, rvBoxCollection);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
