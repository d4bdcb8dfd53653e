/*
 * Binds the sub_query_abstract_date layout, a ConstraintLayout root with an ImageButton and a
 * TextView. inflate passes the new root to bind, which finds ibPickerTrigger and then tvDateLabel,
 * and constructs the binding only when both exist.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class SubQueryAbstractDateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton ibPickerTrigger;

  @NonNull
  public final TextView tvDateLabel;

  private SubQueryAbstractDateBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton ibPickerTrigger, @NonNull TextView tvDateLabel) {
    this.rootView = rootView;
    this.ibPickerTrigger = ibPickerTrigger;
    this.tvDateLabel = tvDateLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubQueryAbstractDateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubQueryAbstractDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Created detached; parent only shapes layout params, and addView attaches the root afterwards
    // when asked, which fails on a null parent.
    View root = inflater.inflate(R.layout.sub_query_abstract_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubQueryAbstractDateBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id, which names the view in the error.
    int id;
    // With both views absent only ibPickerTrigger is reported, because its break leaves the block
    // before tvDateLabel is searched.
    missingId: {
      id = R.id.ibPickerTrigger;
      ImageButton ibPickerTrigger = ViewBindings.findChildViewById(rootView, id);
      if (ibPickerTrigger == null) {
        break missingId;
      }

      id = R.id.tvDateLabel;
      TextView tvDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDateLabel == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, after both lookups
      // pass.
      return new SubQueryAbstractDateBinding((ConstraintLayout) rootView, ibPickerTrigger,
          tvDateLabel);
    }
    // getResourceName turns the stored id into its full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
