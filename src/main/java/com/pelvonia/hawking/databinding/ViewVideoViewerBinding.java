/*
 * Binds the video viewer layout's progress bar and video view to typed fields. inflate adds the
 * layout's views into the given parent and binds against it, so the parent serves as the root.
 * bind looks up the progress bar first and the video view second, and throws on the first one
 * missing.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;

public final class ViewVideoViewerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final VideoView vvVideoView;

  private ViewVideoViewerBinding(@NonNull View rootView, @NonNull ProgressBar pbLoading,
      @NonNull VideoView vvVideoView) {
    this.rootView = rootView;
    this.pbLoading = pbLoading;
    this.vvVideoView = vvVideoView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewVideoViewerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation has no runtime effect, so a null parent is caught here before the
    // inflater sees it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_video_viewer, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewVideoViewerBinding bind(@NonNull View rootView) {
    int id;
    // id keeps the latest lookup so that the message after the block can name the missing view's
    // resource.
    missingId: {
      id = R.id.pbLoading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.vvVideoView;
      VideoView vvVideoView = ViewBindings.findChildViewById(rootView, id);
      if (vvVideoView == null) {
        break missingId;
      }

      return new ViewVideoViewerBinding(rootView, pbLoading, vvVideoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
