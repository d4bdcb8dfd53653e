/*
 * Shows a CameraX preview and runs frame analysis on a background thread while scanning is active,
 * leaving subclasses to supply the view, UI setup, observers and the per-frame analyze step. The
 * camera provider resolves asynchronously. startScanning records the wish to scan and, once the
 * provider exists, posts activation to the preview view, and the provider listener repeats a start
 * that came too early. stopScanning cancels a pending activation, or shuts down the analysis
 * executor and unbinds all use cases. By default onResume and onPause make these two calls.
 */
package com.pelvonia.hawking.fragments.scanner

import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.google.common.util.concurrent.ListenableFuture
import com.pelvonia.hawking.R
import com.pelvonia.hawking.util.isAvailable
import com.pelvonia.hawking.util.permissions.Permissions
import com.pelvonia.hawking.util.permissions.permissionsGranted
import com.pelvonia.hawking.viewmodels.HawkingActivityBaseViewModel
import com.pelvonia.hawking.viewmodels.ScanSharedViewModel
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

abstract class AbstractCameraPreviewFragment : Fragment() {
    companion object {
        /**
         * Argument key for a CameraSelector lens constant; when it is absent, lensFacing keeps its
         * back-lens default.
         */
        const val ARG_LENS_FACING = "lens_facing"
        /**
         * When this argument is false, onResume and onPause no longer start or stop scanning, so
         * the subclass must call startScanning and stopScanning itself.
         */
        const val ARG_HANDLE_LIFECYCLE_PAUSE = "handle_lifecycle_pause"
    }

    private lateinit var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>
    protected var cameraProvider: ProcessCameraProvider? = null
    protected var camera: Camera? = null
    /**
     * Non-null only while analysis is bound, which startScanning reads as already scanning.
     */
    protected var scanExecutor: ExecutorService? = null
    private lateinit var viewFinder: PreviewView
    private val hawkingActivityBaseViewModel: HawkingActivityBaseViewModel by activityViewModels()

    protected val mainExecutor: Executor by lazy { ContextCompat.getMainExecutor(requireContext()) }
    protected var lensFacing = CameraSelector.LENS_FACING_BACK

    private var handleLifecyclePause: Boolean = true

    /**
     * Activation posted to viewFinder but not yet run, kept so stopScanning can remove it from the
     * queue.
     */
    private var pendingActivation: Runnable? = null

    /**
     * Last requested state, read by the provider listener to start scanning once the provider
     * resolves.
     */
    private var scanningWanted = false

    protected abstract fun bindingView(): View

    protected abstract fun setupUI()

    protected abstract fun setupObserver()

    protected abstract fun analyze(imageProxy: ImageProxy, completionListener: () -> Unit)

    protected abstract fun displayCameraUnavailable()

    protected abstract fun setScanModeMarginTop(systemWindowInsetTop: Int)

    protected val scanSharedViewModel: ScanSharedViewModel by activityViewModels()

    /**
     * Falls back to AUTO while the shared view model holds no value.
     */
    val mode: ScanMode
        get() = scanSharedViewModel.mode.value ?: ScanMode.AUTO

    protected open fun onStartScanning() {}

    protected open fun onStopScanning() {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The future is requested here so that onViewCreated can attach its listener.
        cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
        requireArguments().let { fetchArguments(it) }
        // Observed with viewLifecycleOwner, so inset updates stop once the view is destroyed.
        hawkingActivityBaseViewModel.systemWindowInsetTop.observe(viewLifecycleOwner) {
            setScanModeMarginTop(
                it
            )
        }
        return bindingView()
    }

    open protected fun fetchArguments(arguments: Bundle) {
        lensFacing = arguments.getInt(ARG_LENS_FACING, lensFacing)
        handleLifecyclePause = arguments.getBoolean(ARG_HANDLE_LIFECYCLE_PAUSE, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        if (!permissionsGranted(context, Permissions.PERMISSIONS_CAMERA)) {
            throw IllegalStateException("AbstractCameraPreviewFragment was initialized without camera permission.")
        }

        // The layout from bindingView must contain a PreviewView with this id, since activation
        // and setupScanner both use it.
        viewFinder = view.findViewById<PreviewView>(R.id.viewFinder)!!
        setupUI()
        setupObserver()
        // Runs on the main thread once the provider resolves. This covers a startScanning that ran
        // while cameraProvider was still null and was not stopped since.
        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()
            if (scanningWanted) {
                startScanning()
            }
        }, mainExecutor)
    }

    override fun onResume() {
        super.onResume()
        if (handleLifecyclePause) {
            startScanning()
        }
    }

    override fun onPause() {
        super.onPause()
        if (handleLifecyclePause) {
            stopScanning()
        }
    }

    /**
     * Unbinds everything first, so only the preview and the given use case are bound, tied to
     * viewLifecycleOwner; if the lens is unavailable nothing is bound and the subclass shows its
     * fallback.
     */
    protected fun setupScanner(resultUseCase: UseCase) {
        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()

        cameraProvider!!.apply {
            unbindAll()
            if (isAvailable(cameraSelector)) {
                val previewUseCase = Preview.Builder().build()
                camera = cameraProvider!!.bindToLifecycle(
                    viewLifecycleOwner, cameraSelector, previewUseCase, resultUseCase
                )

                viewFinder.implementationMode = PreviewView.ImplementationMode.COMPATIBLE
                previewUseCase.setSurfaceProvider(
                    viewFinder.surfaceProvider
                )
            } else {
                displayCameraUnavailable()
            }
        }
    }

    open protected fun onCameraAvailable(camera: Camera) {
    }

    /**
     * A frame arriving after the view is gone is closed at once; otherwise the subclass must
     * invoke the listener, because with KEEP_ONLY_LATEST an unclosed frame stops further delivery.
     */
    private val analyzer = ImageAnalysis.Analyzer { imageProxy: ImageProxy ->
        if (view == null) imageProxy.close()
        else analyze(imageProxy, { imageProxy.close() })
    }

    private fun activateImageAnalysis(): ImageAnalysis {
        return ImageAnalysis.Builder().apply {
            // The size is read inside the posted activation, after the view has been queued for
            // layout.
            setTargetResolution(Size(viewFinder.width, viewFinder.height))
            setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            // Falls back to rotation 0 when the view is not attached to a display.
            setTargetRotation(view?.display?.rotation ?: 0)

        }.build().apply {
            // The analyzer gets a fresh executor before the use case is bound.
            setAnalyzer(recreateScanExecutor(), analyzer)
            setupScanner(this)
        }
    }

    fun startScanning() {
        scanningWanted = true
        // A null provider means the future has not resolved yet, and a non-null executor or
        // pending activation means scanning is already active, so calls from onResume and the
        // provider listener start the camera only once.
        if (cameraProvider == null || scanExecutor != null || pendingActivation != null) return

        val activation = Runnable {
            // Cleared before activation, so from here on stopScanning sees the executor instead.
            pendingActivation = null
            activateImageAnalysis()
        }
        pendingActivation = activation
        viewFinder.post(activation)

        // Runs right after posting, before the activation itself has run.
        onStartScanning()
    }

    fun stopScanning() {
        // Clearing this keeps the provider listener from starting scanning later.
        scanningWanted = false
        // At most one of these two branches applies, because activation clears pendingActivation
        // before creating the executor; each branch calls onStopScanning once.
        pendingActivation?.let {
            viewFinder.removeCallbacks(it)
            pendingActivation = null
            onStopScanning()
        }
        scanExecutor?.let {
            it.shutdownNow()
            scanExecutor = null
            // Unbinding everything also stops the preview.
            cameraProvider?.unbindAll()

            onStopScanning()
        }
    }

    protected fun recreateScanExecutor(): ExecutorService {
        // Shuts down any previous executor, so only one analysis thread exists.
        scanExecutor?.shutdownNow()
        val newScanExecutor = Executors.newSingleThreadExecutor()
        scanExecutor = newScanExecutor
        return newScanExecutor
    }
}
