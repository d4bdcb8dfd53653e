/*
 * Inflates fragment_scanner and binds nine child views plus the ConstraintLayout root into final
 * fields. The children are two ImageButtons, a ScannerGraphicOverlay, a LinearLayout, a
 * SegmentedControl, two TextViews, a ScannerFocusFrame and a CameraX PreviewView. inflate builds
 * the tree and passes the root to bind, which resolves the children one after another in field
 * order. The constructor runs only after all nine are found. The first missing child stops the
 * search and is reported by resource name in a NullPointerException.
 */
package com.pelvonia.hawking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvonia.hawking.R;
import com.pelvonia.hawking.fragments.scanner.ScannerFocusFrame;
import com.pelvonia.hawking.fragments.scanner.ScannerGraphicOverlay;
import com.pelvonia.hawking.views.SegmentedControl;

public final class FragmentScannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnLight;

  @NonNull
  public final ImageButton btnManualScan;

  @NonNull
  public final ScannerGraphicOverlay graphicOverlay;

  @NonNull
  public final LinearLayout llManualScan;

  @NonNull
  public final SegmentedControl scanMode;

  @NonNull
  public final TextView tvCameraUnavailable;

  @NonNull
  public final TextView tvManualResult;

  @NonNull
  public final ScannerFocusFrame vViewFinderFocusFrame;

  /**
   * The androidx.camera.view preview widget, bound like any other child. Nothing in this class
   * starts or attaches a camera.
   */
  @NonNull
  public final PreviewView viewFinder;

  private FragmentScannerBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton btnLight,
      @NonNull ImageButton btnManualScan, @NonNull ScannerGraphicOverlay graphicOverlay,
      @NonNull LinearLayout llManualScan, @NonNull SegmentedControl scanMode,
      @NonNull TextView tvCameraUnavailable, @NonNull TextView tvManualResult,
      @NonNull ScannerFocusFrame vViewFinderFocusFrame, @NonNull PreviewView viewFinder) {
    this.rootView = rootView;
    this.btnLight = btnLight;
    this.btnManualScan = btnManualScan;
    this.graphicOverlay = graphicOverlay;
    this.llManualScan = llManualScan;
    this.scanMode = scanMode;
    this.tvCameraUnavailable = tvCameraUnavailable;
    this.tvManualResult = tvManualResult;
    this.vViewFinderFocusFrame = vViewFinderFocusFrame;
    this.viewFinder = viewFinder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScannerBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params for the root, so the
    // root's layout_ attributes from the XML are not kept. Use the three-argument form when the
    // container is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_scanner, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, and parent must then be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScannerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Lookups run in the same order as the constructor's parameters. Reordering them changes only
    // which ID is reported when several are missing.
    missingId: {
      id = R.id.btnLight;
      ImageButton btnLight = ViewBindings.findChildViewById(rootView, id);
      if (btnLight == null) {
        break missingId;
      }

      id = R.id.btnManualScan;
      ImageButton btnManualScan = ViewBindings.findChildViewById(rootView, id);
      if (btnManualScan == null) {
        break missingId;
      }

      id = R.id.graphicOverlay;
      // ScannerGraphicOverlay, ScannerFocusFrame and SegmentedControl are project view classes,
      // and the generic lookup casts to them on assignment. A view of another class under the same
      // ID throws ClassCastException here.
      ScannerGraphicOverlay graphicOverlay = ViewBindings.findChildViewById(rootView, id);
      if (graphicOverlay == null) {
        break missingId;
      }

      id = R.id.llManualScan;
      LinearLayout llManualScan = ViewBindings.findChildViewById(rootView, id);
      if (llManualScan == null) {
        break missingId;
      }

      id = R.id.scanMode;
      SegmentedControl scanMode = ViewBindings.findChildViewById(rootView, id);
      if (scanMode == null) {
        break missingId;
      }

      id = R.id.tvCameraUnavailable;
      TextView tvCameraUnavailable = ViewBindings.findChildViewById(rootView, id);
      if (tvCameraUnavailable == null) {
        break missingId;
      }

      id = R.id.tvManualResult;
      TextView tvManualResult = ViewBindings.findChildViewById(rootView, id);
      if (tvManualResult == null) {
        break missingId;
      }

      id = R.id.vViewFinderFocusFrame;
      ScannerFocusFrame vViewFinderFocusFrame = ViewBindings.findChildViewById(rootView, id);
      if (vViewFinderFocusFrame == null) {
        break missingId;
      }

      id = R.id.viewFinder;
      PreviewView viewFinder = ViewBindings.findChildViewById(rootView, id);
      if (viewFinder == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order. The two ImageButtons and the two
      // TextViews share types, so swapping either pair would still compile but bind the wrong
      // views.
      return new FragmentScannerBinding((ConstraintLayout) rootView, btnLight, btnManualScan,
          graphicOverlay, llManualScan, scanMode, tvCameraUnavailable, tvManualResult,
          vViewFinderFocusFrame, viewFinder);
    }
    // Example: with btnLight and btnManualScan present but graphicOverlay missing, id holds
    // R.id.graphicOverlay. The message is the fixed prefix followed by that resource's
    // package:id/graphicOverlay name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
