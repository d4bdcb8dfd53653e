/*
 * Binds the loading-card layout's card, progress bar and message text to typed fields. inflate
 * adds the layout's views directly into the given parent and then binds against that parent, so
 * the parent itself becomes the root. bind can also be called on a view tree that already holds
 * these views. Each lookup by id must succeed or bind throws, so a constructed binding never holds
 * a null view.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class ViewLoadingCardBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final CardView cvLoadingCard;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final TextView tvLoadingMessage;

  private ViewLoadingCardBinding(@NonNull View rootView, @NonNull CardView cvLoadingCard,
      @NonNull ProgressBar pbLoading, @NonNull TextView tvLoadingMessage) {
    this.rootView = rootView;
    this.cvLoadingCard = cvLoadingCard;
    this.pbLoading = pbLoading;
    this.tvLoadingMessage = tvLoadingMessage;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLoadingCardBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation is not enforced at runtime, so a null parent is rejected here with
    // an exception named after the argument.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_loading_card, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewLoadingCardBinding bind(@NonNull View rootView) {
    int id;
    // The id variable records the lookup in progress; the first child not found breaks out of the
    // block, and the code after it reports that id's resource name.
    missingId: {
      id = R.id.cvLoadingCard;
      CardView cvLoadingCard = ViewBindings.findChildViewById(rootView, id);
      if (cvLoadingCard == null) {
        break missingId;
      }

      id = R.id.pbLoading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.tvLoadingMessage;
      TextView tvLoadingMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingMessage == null) {
        break missingId;
      }

      return new ViewLoadingCardBinding(rootView, cvLoadingCard, pbLoading, tvLoadingMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
