/*
 * Camera scanning screen that sends each preview frame to a Scanner held in the activity-scoped
 * ScannerViewModel and acts on the detected objects according to the current ScanMode. Frames
 * enter through analyze and are wrapped as ML Kit InputImages. Results are posted to the main
 * thread, where processText routes them to auto, select or manual handling, and chosen ScanResults
 * leave through the Delegate. The paused flag, set by onStartScanning and onStopScanning, drops
 * results that arrive after scanning stops. The scanner and converter getters expect
 * fetchArguments to have already stored both values in the view model.
 */
package com.pelvonia.hawking.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageProxy
import androidx.camera.core.TorchState
import androidx.fragment.app.activityViewModels
import com.google.mlkit.vision.common.InputImage
import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.FragmentScannerBinding
import com.pelvonia.hawking.fragments.scanner.AbstractCameraPreviewFragment
import com.pelvonia.hawking.fragments.scanner.ScanMode
import com.pelvonia.hawking.fragments.scanner.ScanResult
import com.pelvonia.hawking.fragments.scanner.ScannedObject
import com.pelvonia.hawking.fragments.scanner.ScannerGraphic
import com.pelvonia.hawking.fragments.scanner.ScannerGraphicOverlay
import com.pelvonia.hawking.fragments.scanner.converters.ScanResultConverter
import com.pelvonia.hawking.fragments.scanner.converters.TextScanResultConverter
import com.pelvonia.hawking.fragments.scanner.scanners.Scanner
import com.pelvonia.hawking.util.setMarginTop
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.viewmodels.ScannerViewModel
import com.pelvonia.hawking.views.SegmentedControl

class ScannerFragment: AbstractCameraPreviewFragment(), SegmentedControl.Listener, ScannerGraphicOverlay.Delegate {

    companion object {
        private const val ARG_SCANNER = "scanner"
        private const val ARG_CONVERTER = "converter"

        /**
         * Scanner and converter travel in the Bundle as Serializable values, and the converter may
         * be null. The delegate is assigned as a property and is not carried in the arguments.
         */
        fun newInstance(
            lensFacing: Int,
            delegate: Delegate,
            scanner: Scanner,
            converter: ScanResultConverter?,
            handleLifecyclePause: Boolean = true
        ): ScannerFragment {
            val args = Bundle().apply {
                putSerializable(ARG_SCANNER, scanner)
                putSerializable(ARG_CONVERTER, converter)
                putInt("lens_facing", lensFacing)
                putBoolean("handle_lifecycle_pause", handleLifecyclePause)
            }
            return ScannerFragment().apply {
                arguments = args
                this.delegate = delegate
            }
        }
    }

    interface Delegate {
        fun onScanResult(scanResult: ScanResult)
    }

    lateinit var delegate: Delegate
    private lateinit var binding: FragmentScannerBinding
    private var manualResult: ScanResult? = null
    private var paused = false
    private val scannerViewModel: ScannerViewModel by activityViewModels()
    private val handler = Handler(Looper.getMainLooper())

    /**
     * The non-null assertion throws NullPointerException if this is read before the view model
     * holds a scanner, so it relies on fetchArguments having run.
     */
    private val scanner: Scanner
        get() = scannerViewModel.scanner.value!!

    private val converter: ScanResultConverter
        get() = scannerViewModel.converter.value!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated once without a parent, so bindingView returns the same root view for the
        // fragment's whole life.
        binding = FragmentScannerBinding.inflate(LayoutInflater.from(context))
    }

    override fun onDestroy() {
        super.onDestroy()
        scanner.destroy()
    }

    override fun fetchArguments(arguments: Bundle) {
        super.fetchArguments(arguments)

        val scanner = arguments.getSerializable(ARG_SCANNER) as Scanner
        scannerViewModel.setScanner(scanner)

        // Fall back to plain text conversion when no converter was supplied
        val converter = arguments.getSerializable(ARG_CONVERTER) as ScanResultConverter?
            ?: TextScanResultConverter()
        scannerViewModel.setConverter(converter)
    }

    override fun setupUI() {
        binding.scanMode.segments = listOf(
            getString(R.string.code_scan_option_auto),
            getString(R.string.code_scan_option_select),
            getString(R.string.code_scan_option_manual)
        )
        binding.scanMode.listener = this
        // The segment labels must stay in ScanMode declaration order, because this line maps a
        // mode to an index and onSegmentChange maps the index back through values().
        binding.scanMode.selectedIndex = mode.ordinal
        // Sends nothing while manualResult is null. populateManualResult keeps it in step with
        // whatever lies inside the focus frame.
        binding.btnManualScan.setSingleClickListener {
            manualResult?.let { result -> delegate.onScanResult(result) }
        }
        binding.graphicOverlay.delegate = this
        populateScanMode()
        binding.btnManualScan.setImageResource(scanner.scanButtonId)

        if (resources.getBoolean(R.bool.isTablet)) {
            val layoutConstraints = binding.btnManualScan.layoutParams as LinearLayout.LayoutParams
            layoutConstraints.gravity = Gravity.RIGHT
            binding.llManualScan.setPadding(30,0,30,60)
            binding.btnManualScan.layoutParams = layoutConstraints
        }

        val context = requireContext()
        val resources = context.resources
        // The focus frame size comes from the scanner's own dimension resources. In manual mode
        // its frameBounds later decide which result counts.
        binding.vViewFinderFocusFrame.frameSize = Size(
            resources.getDimensionPixelSize(scanner.focusFrameWidthId),
            resources.getDimensionPixelSize(scanner.focusFrameHeightId)
        )
        binding.btnLight.setSingleClickListener { toggleLight() }
    }

    override fun onCameraAvailable(camera: Camera) {
        super.onCameraAvailable(camera)
        // Shows the torch button only when the bound camera reports a flash unit.
        binding.btnLight.setVisible(camera.cameraInfo.hasFlashUnit())
    }

    override fun setupObserver() {
        // Every mode change clears the overlay and manual text and re-applies visibility through
        // populateScanMode.
        scanSharedViewModel.mode.observe(viewLifecycleOwner) {
            populateScanMode()
        }
    }

    /**
     * Clears the drawn graphic and the manual text. Manual mode then starts with the scan button
     * disabled at 0.3 alpha until populateManualResult finds a result.
     */
    private fun populateScanMode() {
        binding.graphicOverlay.graphic = null
        binding.tvManualResult.text = ""
        if (mode != ScanMode.MANUAL) {
            binding.llManualScan.setVisible(false)
            binding.vViewFinderFocusFrame.setVisible(false)
        } else {
            binding.vViewFinderFocusFrame.setVisible(true)
            binding.llManualScan.setVisible(true)
            binding.btnManualScan.isEnabled = false
            binding.btnManualScan.alpha = 0.3f
        }
    }

    override fun onSegmentChange(index: Int) {
        scanSharedViewModel.setMode(ScanMode.values()[index])
    }

    override fun displayCameraUnavailable() {
        binding.scanMode.setVisible(false)
        binding.llManualScan.setVisible(false)
        binding.viewFinder.setVisible(false)
        binding.vViewFinderFocusFrame.setVisible(false)
        binding.tvCameraUnavailable.setVisible(true)
        binding.graphicOverlay.setVisible(false)
    }

    override fun onStartScanning() {
        super.onStartScanning()
        paused = false
    }

    override fun onStopScanning() {
        paused = true
        super.onStopScanning()
    }

    /**
     * Analysis runs only when the proxy holds a media image, and the frame's rotation is passed so
     * ML Kit reads it upright.
     */
    override fun analyze(imageProxy: ImageProxy, completionListener: () -> Unit) {
        val mediaImage = imageProxy.image
        if (mediaImage != null) {
            val image: InputImage = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)
            analyzeImage(imageProxy, image, completionListener)
        }
    }

    override fun bindingView(): View = binding.root

    private fun analyzeImage(imageProxy: ImageProxy, image: InputImage, completionListener: () -> Unit) {
        // The front lens produces a mirrored image. For 90 or 270 degree rotations, width and
        // height are swapped, so a 640x480 frame at 90 degrees is reported as 480x640 to match the
        // upright overlay.
        val isImageFlipped = lensFacing == CameraSelector.LENS_FACING_FRONT
        val rotation = imageProxy.imageInfo.rotationDegrees
        if (rotation == 0 || rotation == 180) {
            binding.graphicOverlay.setImageSourceInfo(imageProxy.width, imageProxy.height, isImageFlipped)
        } else {
            binding.graphicOverlay.setImageSourceInfo(imageProxy.height, imageProxy.width, isImageFlipped)
        }
        scanner.analyze(
            image = image,
            scannedObjectsListener = { results ->
                handler.post {
                    // The check runs when the posted block executes, not when it is queued.
                    // Results queued just before onStopScanning are therefore discarded instead of
                    // updating views or the delegate.
                    if (!paused) {
                        processText(results)
                    }
                }
            },
            completionListener = {
                handler.postDelayed({
                    // The caller's completion callback is delayed by scanner.throttleInterval
                    // milliseconds on the main thread, which spaces out successive analysis
                    // passes.
                    completionListener.invoke()
                }, scanner.throttleInterval)
            }
        )
    }

    private fun processText(results: List<ScannedObject>) {
        // The mode is read when results arrive, so a mode switch takes effect from the next batch
        // of results.
        when (mode) {
            ScanMode.AUTO -> populateAutoResult(results)
            ScanMode.SELECT -> populateSelectResult(results)
            ScanMode.MANUAL -> populateManualResult(results)
            else -> {
                // Do nothing
            }
        }
    }

    private fun populateManualResult(results: List<ScannedObject>) {
        // Does nothing until the focus frame has bounds. The result found inside those bounds
        // enables the button at 0.6 alpha, and finding none disables it at 0.3.
        binding.vViewFinderFocusFrame.frameBounds?.let {
            manualResult = ScannerGraphic.withoutSpecifiedGraphic(
                binding.graphicOverlay,
                results,
                converter,
                scanner.showLabel
            ).findResultWithinBounds(it)

            if (manualResult == null) {
                binding.tvManualResult.text = ""
                binding.btnManualScan.isEnabled = false
                binding.btnManualScan.alpha = 0.3f
            } else {
                binding.tvManualResult.text = manualResult?.formatted
                binding.btnManualScan.isEnabled = true
                binding.btnManualScan.alpha = 0.6f
            }
        }
    }

    private fun populateSelectResult(results: List<ScannedObject>) {
        // Passes the current graphic in alongside the new results so the overlay can redraw
        // selectable results. A tap comes back through onResultPressed.
        binding.graphicOverlay.graphic = ScannerGraphic.withSpecifiedGraphic(
            binding.graphicOverlay,
            results,
            binding.graphicOverlay.graphic,
            converter,
            scanner.showLabel
        )
    }

    private fun populateAutoResult(results: List<ScannedObject>) {
        // Auto mode delivers the result nearest the overlay centre right away. Every batch that
        // yields a result calls the delegate again.
        val result = ScannerGraphic.withoutSpecifiedGraphic(
            binding.graphicOverlay,
            results,
            converter,
            scanner.showLabel
        ).findResultNearestToCenter()
        if (result != null) {
            delegate.onScanResult(result)
        }
    }

    override fun onResultPressed(result: ScanResult) {
        delegate.onScanResult(result)
    }

    override fun setScanModeMarginTop(systemWindowInsetTop: Int) {
        // The top margin is the system inset plus a fixed dimension, so a 24px inset with a 16px
        // dimension gives 40px.
        binding.scanMode.setMarginTop(systemWindowInsetTop + resources.getDimensionPixelSize(R.dimen.scan_qr_scan_mode_margin_top))
    }

    private fun toggleLight() {
        camera?.let {
            // isLightOn holds the state being requested, which is true when the torch is currently
            // OFF. A null torch state compares unequal to OFF, so the torch is switched off.
            val isLightOn = it.cameraInfo.torchState.value == TorchState.OFF
            it.cameraControl.enableTorch(isLightOn)
            binding.btnLight.isSelected = isLightOn
        }
    }
}
