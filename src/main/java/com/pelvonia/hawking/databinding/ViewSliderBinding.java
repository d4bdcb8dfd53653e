/*
 * Binds the slider layout, whose root is a ConstraintLayout, to typed fields for the label row,
 * the seek bar and the start and end label texts. Unlike an inflate that merges into a parent,
 * inflate here creates a standalone root and adds it to the parent only when asked, and getRoot
 * returns that ConstraintLayout. bind checks each required child in turn and throws, naming the
 * first missing id.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class ViewSliderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout llLabels;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TextView tvLabelEnd;

  @NonNull
  public final TextView tvLabelStart;

  private ViewSliderBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout llLabels,
      @NonNull SeekBar seekBar, @NonNull TextView tvLabelEnd, @NonNull TextView tvLabelStart) {
    this.rootView = rootView;
    this.llLabels = llLabels;
    this.seekBar = seekBar;
    this.tvLabelEnd = tvLabelEnd;
    this.tvLabelStart = tvLabelStart;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSliderBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater cannot create layout params for the root, and the caller must
    // add the returned root to a parent itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false so the inflater can build matching layout
    // params from it while attaching is left to attachToParent; attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.view_slider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSliderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.llLabels;
      LinearLayout llLabels = ViewBindings.findChildViewById(rootView, id);
      if (llLabels == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.tvLabelEnd;
      TextView tvLabelEnd = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelEnd == null) {
        break missingId;
      }

      id = R.id.tvLabelStart;
      TextView tvLabelStart = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelStart == null) {
        break missingId;
      }

      // The cast relies on the view passed to bind being the layout's ConstraintLayout root.
      return new ViewSliderBinding((ConstraintLayout) rootView, llLabels, seekBar, tvLabelEnd,
          tvLabelStart);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
