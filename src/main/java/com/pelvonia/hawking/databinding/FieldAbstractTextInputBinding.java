/*
 * Wraps the views of field_abstract_text_input: a LinearLayout root, a ClearableEditText, a
 * LinearLayout for action buttons and a suffix TextView. inflate creates the tree and passes it to
 * bind, which finds the children by ID and throws on the first one missing. llLabelContainer is
 * not a separate child but the root itself, so it and getRoot return the same object.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;
import com.pelvonia.hawking.views.ClearableEditText;

public final class FieldAbstractTextInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ClearableEditText etTextField;

  @NonNull
  public final LinearLayout llActionButtonContainer;

  @NonNull
  public final LinearLayout llLabelContainer;

  @NonNull
  public final TextView tvSuffixLabel;

  private FieldAbstractTextInputBinding(@NonNull LinearLayout rootView,
      @NonNull ClearableEditText etTextField, @NonNull LinearLayout llActionButtonContainer,
      @NonNull LinearLayout llLabelContainer, @NonNull TextView tvSuffixLabel) {
    this.rootView = rootView;
    this.etTextField = etTextField;
    this.llActionButtonContainer = llActionButtonContainer;
    this.llLabelContainer = llLabelContainer;
    this.tvSuffixLabel = tvSuffixLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldAbstractTextInputBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root's own layout params from the layout are discarded.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldAbstractTextInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params at this point; it is attached afterwards, so
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.field_abstract_text_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldAbstractTextInputBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress; the root cast below does not touch it because that step
    // cannot break out of the block.
    int id;
    missingId: {
      id = R.id.etTextField;
      // A view with this ID but of another class causes a ClassCastException on assignment, not a
      // missing-view error.
      ClearableEditText etTextField = ViewBindings.findChildViewById(rootView, id);
      if (etTextField == null) {
        break missingId;
      }

      id = R.id.llActionButtonContainer;
      LinearLayout llActionButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (llActionButtonContainer == null) {
        break missingId;
      }

      // Coming after the first two lookups, this cast reports a missing etTextField or
      // llActionButtonContainer before a wrong root type, but a wrong root type before a missing
      // tvSuffixLabel.
      LinearLayout llLabelContainer = (LinearLayout) rootView;

      id = R.id.tvSuffixLabel;
      TextView tvSuffixLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSuffixLabel == null) {
        break missingId;
      }

      // The root is passed twice, once as the private root and once as llLabelContainer.
      return new FieldAbstractTextInputBinding((LinearLayout) rootView, etTextField,
          llActionButtonContainer, llLabelContainer, tvSuffixLabel);
    }
    // Only reached after a break; the resource name of the failed ID is put into the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
