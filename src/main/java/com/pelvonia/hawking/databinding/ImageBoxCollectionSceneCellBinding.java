/*
 * Inflates image_box_collection_scene_cell and binds a CardView root with five children: a
 * RoundedImageView, an ImageView, two TextViews and a plain View. inflate builds the tree and
 * hands it to bind. bind resolves each child by ID in field order and constructs the holder once
 * all are present. A missing child is reported by resource name through a NullPointerException,
 * and a root that is not a CardView fails the cast in the constructor call.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;
import com.makeramen.roundedimageview.RoundedImageView;

public final class ImageBoxCollectionSceneCellBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Typed as the library's RoundedImageView rather than ImageView, so the lookup casts to that
   * class. A plain ImageView under R.id.imageView would throw ClassCastException.
   */
  @NonNull
  public final RoundedImageView imageView;

  @NonNull
  public final ImageView ivRecordState;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvValue;

  /**
   * Held as a bare View, so any view class under R.id.viewGradient is accepted without a cast
   * failure.
   */
  @NonNull
  public final View viewGradient;

  private ImageBoxCollectionSceneCellBinding(@NonNull CardView rootView,
      @NonNull RoundedImageView imageView, @NonNull ImageView ivRecordState,
      @NonNull TextView tvTitle, @NonNull TextView tvValue, @NonNull View viewGradient) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.ivRecordState = ivRecordState;
    this.tvTitle = tvTitle;
    this.tvValue = tvValue;
    this.viewGradient = viewGradient;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageBoxCollectionSceneCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageBoxCollectionSceneCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only shapes the layout params. Attaching is done separately below, and
    // it requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.image_box_collection_scene_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageBoxCollectionSceneCellBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.imageView;
      RoundedImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.ivRecordState;
      ImageView ivRecordState = ViewBindings.findChildViewById(rootView, id);
      if (ivRecordState == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      // tvTitle and tvValue are both TextViews with separate IDs. Each gets its own lookup, so a
      // missing one is reported under its own name.
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvValue;
      TextView tvValue = ViewBindings.findChildViewById(rootView, id);
      if (tvValue == null) {
        break missingId;
      }

      id = R.id.viewGradient;
      View viewGradient = ViewBindings.findChildViewById(rootView, id);
      if (viewGradient == null) {
        break missingId;
      }

      return new ImageBoxCollectionSceneCellBinding((CardView) rootView, imageView, ivRecordState,
          tvTitle, tvValue, viewGradient);
    }
    // Example: if ivRecordState is missing, imageView was already found and id was then set to
    // R.id.ivRecordState. The break leaves that value for getResourceName, so the message names
    // ivRecordState.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
