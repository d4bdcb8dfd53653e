/*
 * Binds a layout made of a single ImageView with no child ids, so bind only checks for null and
 * casts the given view. inflate creates that image and passes it on, and getRoot returns it.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pelvonia.hawking.R;

public final class BoxCollectionCellActionBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private BoxCollectionCellActionBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static BoxCollectionCellActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BoxCollectionCellActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes this call return the image itself. Attachment, when requested,
    // happens next and needs a non-null parent.
    View root = inflater.inflate(R.layout.box_collection_cell_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BoxCollectionCellActionBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type fails here with a ClassCastException.
    return new BoxCollectionCellActionBinding((ImageView) rootView);
  }
}
