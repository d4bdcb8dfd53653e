/*
 * Binds a confirm bar whose two SceneButtons are inflated directly into a parent the caller
 * supplies. The binding's root is that parent, not a new view. The only inflate overload therefore
 * requires a parent, and bind searches it for the primary and secondary button ids.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;
import com.pelvonia.hawking.activities.bundle.SceneButton;

public final class ConfirmBarBinding implements ViewBinding {
  /**
   * Holds the parent passed to inflate, or whatever view bind was given. It is typed View because
   * no layout class is imposed on it.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final SceneButton btnPrimary;

  @NonNull
  public final SceneButton btnSecondary;

  private ConfirmBarBinding(@NonNull View rootView, @NonNull SceneButton btnPrimary,
      @NonNull SceneButton btnSecondary) {
    this.rootView = rootView;
    this.btnPrimary = btnPrimary;
    this.btnSecondary = btnSecondary;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfirmBarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the content to the non-null parent, so the buttons become
    // its descendants.
    inflater.inflate(R.layout.confirm_bar, parent);
    // Binding against the parent works because the buttons were just added beneath it.
    return bind(parent);
  }

  @NonNull
  public static ConfirmBarBinding bind(@NonNull View rootView) {
    // A missing view leaves the block early so the exception below can name its id.
    int id;
    missingId: {
      id = R.id.btnPrimary;
      SceneButton btnPrimary = ViewBindings.findChildViewById(rootView, id);
      if (btnPrimary == null) {
        break missingId;
      }

      id = R.id.btnSecondary;
      SceneButton btnSecondary = ViewBindings.findChildViewById(rootView, id);
      if (btnSecondary == null) {
        break missingId;
      }

      // No cast happens here, so any View type is accepted as the root.
      return new ConfirmBarBinding(rootView, btnPrimary, btnSecondary);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
