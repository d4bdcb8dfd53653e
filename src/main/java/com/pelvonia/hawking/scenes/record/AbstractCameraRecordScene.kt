/*
 * Runs a camera record scene: it shows a CameraX preview, adds the capture use case and controls
 * supplied by a subclass, and turns a captured attachment into a record together with the capture
 * time and location. onCreate starts fetching the camera provider. setupUI waits for the view
 * finder to be laid out, sizes it and inflates the controls, then waits for the provider and
 * checks the camera permissions. Once they are granted it binds the preview and capture use cases
 * and asks for location permission. Between onSceneResume and onScenePause, location updates (if
 * permitted) and the rotation listener that feeds updateCaptureUseCase are active.
 */
package com.pelvonia.hawking.scenes.record

import android.content.Context
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.util.Rational
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.annotation.IntDef
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.google.common.util.concurrent.ListenableFuture
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.SceneCameraRecordBinding
import com.pelvonia.hawking.model.BindingDef
import com.pelvonia.hawking.model.BindingName
import com.pelvonia.hawking.model.EventName
import com.pelvonia.hawking.model.SceneDef
import com.pelvonia.hawking.model.ScenePropertyKey
import com.pelvonia.hawking.model.SystemBindingName
import com.pelvonia.hawking.model.property.cameraPositionPropertyForKey
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.hawking.util.SurfaceRotationListener
import com.pelvonia.hawking.util.SurfaceUtil
import com.pelvonia.hawking.util.isAvailable
import com.pelvonia.hawking.util.permissions.Permissions
import com.pelvonia.hawking.util.permissions.permissionsGranted
import com.pelvonia.hawking.util.permissions.requestPermissions
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.value.AttachmentValue
import com.pelvonia.synkron.model.value.DateTimeValue
import com.pelvonia.synkron.model.value.LocationValue
import com.pelvonia.synkron.model.value.Value
import java.io.File
import java.util.Date
import java.util.concurrent.Executor
import kotlin.annotation.AnnotationRetention
import pub.devrel.easypermissions.EasyPermissions

abstract class AbstractCameraRecordScene(sceneDef: SceneDef, collectionContext: SceneCollectionContext, flag: Scene.Flag)
    : RecordScene(sceneDef, collectionContext, flag), EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    companion object {
        private const val LOCATION_REQUEST_TIME_INTERVAL : Long = 3000
        private const val LOCATION_REQUEST_DISTANCE_INTERVAL : Float = 100f

        /**
         * Uses the first external media directory, with a subfolder named after the app that is
         * created if missing. If there is no such directory, or the subfolder does not exist after
         * mkdirs, it falls back to the app's internal filesDir.
         */
        private fun getOutputDirectory(context: Context): File {
            val appContext = context.applicationContext
            val mediaDir = context.externalMediaDirs.firstOrNull()?.let {
                File(it, appContext.resources.getString(R.string.app_name)).apply { mkdirs() } }
            return if (mediaDir != null && mediaDir.exists())
                mediaDir else appContext.filesDir
        }
    }

    /**
     * Assigned in onCreate, which must run before setupUI registers its listener on it.
     */
    private lateinit var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>

    /**
     * Assigned only in the future's listener, so setupCamera may run only after the provider has
     * arrived.
     */
    private lateinit var cameraProvider: ProcessCameraProvider

    /**
     * Assigned only when bindToLifecycle runs; if the camera is unavailable or not yet bound,
     * reading it throws.
     */
    protected lateinit var camera: Camera

    protected val mainExecutor by lazy { ContextCompat.getMainExecutor(requireContext()) }

    /**
     * Stays null until the rotation listener first reports; after that it holds the adjusted
     * rotation, not the raw one.
     */
    internal var currentSurfaceRotation : Int? = null

    protected val outputDirectory by lazy { getOutputDirectory(requireContext()) }

    protected val lensFacing : Int by lazy {
        this.sceneDef.properties.cameraPositionPropertyForKey(ScenePropertyKey.cameraPosition).lensFacing
    }

    /**
     * Low power and fine accuracy; the same criteria pick the provider for live updates and for
     * the last-known-location fallback.
     */
    private val locationProviderCriteria = Criteria().apply {
        setPowerRequirement(Criteria.POWER_LOW)
        accuracy = Criteria.ACCURACY_FINE
    }

    private val locationManager by lazy {
        requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager }

    /**
     * Only caches the newest fix; the status and provider callbacks are ignored.
     */
    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            lastKnownLocation = location
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

        override fun onProviderEnabled(provider: String) {}

        override fun onProviderDisabled(provider: String) {}
    }

    protected lateinit var binding: SceneCameraRecordBinding

    /**
     * Preferred over the provider's last known location when a record gets its location value.
     */
    protected var lastKnownLocation : Location? = null

    /**
     * Wraps a CameraX ratio constant; any value other than RATIO_4_3 is treated as 16:9.
     */
    protected class CameraAspectRatio(@CameraAspectRatio val aspectRatio: Int) {
        @IntDef(AspectRatio.RATIO_4_3, AspectRatio.RATIO_16_9)
        @Retention(AnnotationRetention.SOURCE)
        private annotation class CameraAspectRatio

        /**
         * Width over height when the device is upright, so RATIO_4_3 gives 3/4 (0.75) and 16:9
         * gives 9/16.
         */
        val portraitRational by lazy {
            val portraitAspectParts : Pair<Int, Int>
            when (aspectRatio) {
                AspectRatio.RATIO_4_3 -> portraitAspectParts = Pair(4, 3)
                else -> portraitAspectParts = Pair(16, 9)
            }
            val (numerator, denominator) = portraitAspectParts
            Rational(denominator, numerator)
        }

        /**
         * Width over height when rotated sideways: 4/3 or 16/9.
         */
        val landscapeRational by lazy {
            val landscapeAspectParts : Pair<Int, Int>
            when (aspectRatio) {
                AspectRatio.RATIO_4_3 -> landscapeAspectParts = Pair(4, 3)
                else -> landscapeAspectParts = Pair(16, 9)
            }
            val (numerator, denominator) = landscapeAspectParts
            Rational(numerator, denominator)
        }
    }

    protected abstract val aspectRatio: CameraAspectRatio

    /**
     * The first value is the permission request code and the second is the permission list; both
     * are matched against the permission callbacks.
     */
    protected abstract val permissionRequired : Pair<Int, List<String>>

    protected abstract val attachmentBindingName : BindingName

    protected abstract val postCaptureEventName : EventName

    /**
     * The layout is inflated into cameraContainer; its root is looked up by the cameraControls id
     * so it can be removed or hidden later.
     */
    protected abstract fun cameraControlsLayout(): Int

    protected abstract fun setupCaptureUseCase() : UseCase

    /**
     * Receives cameraContainer itself, because View.inflate with a root attaches the inflated
     * layout and returns that root.
     */
    protected abstract fun setupCameraControls(cameraControlsView: ViewGroup)

    protected abstract fun updateCaptureUseCase(newAspectRatioRational: Rational, surfaceRotation: Int)

    /**
     * Created lazily, added as a lifecycle observer on resume and removed on pause.
     */
    private val surfaceRotationListener by lazy {
        SurfaceRotationListener(requireContext(), 2,
            listener = object: SurfaceRotationListener.OnSurfaceRotationChangedListener {
                override fun onSurfaceRotationChanged(surfaceRotation: Int) {
                    // Rotations 0 and 180 choose the portrait ratio and all others the landscape
                    // one; for example ROTATION_90 with RATIO_16_9 passes 16/9 to
                    // updateCaptureUseCase.
                    val adjustedSurfaceRotation = SurfaceUtil.getAdjustedSurfaceRotation(surfaceRotation)

                    currentSurfaceRotation = adjustedSurfaceRotation

                    val newAspectRatio = if (adjustedSurfaceRotation == Surface.ROTATION_0 || adjustedSurfaceRotation == Surface.ROTATION_180)
                        aspectRatio.portraitRational
                    else
                        aspectRatio.landscapeRational

                    updateCaptureUseCase(newAspectRatio, adjustedSurfaceRotation)
                }
            })
    }

    /**
     * Inflated without attaching to the container; binding must exist before setupUI and every
     * later method that touches views.
     */
    override fun createView(inflater: LayoutInflater, container: ViewGroup?) : View {

        binding = SceneCameraRecordBinding.inflate(
            inflater,
            container,
            false)

        return binding.root
    }

    override fun setupUI() {
        super.setupUI()

        val self = this

        binding.apply {
            // Posted so that the view finder's width is known. For example, a width of 1080 with a
            // 4:3 ratio gives 1080 / 0.75 = 1440 px of height.
            viewFinder.post {
                //adjust the view's height to its width and the portrait aspect ratio
                val viewFinderHeight = (viewFinder.width / aspectRatio.portraitRational.toFloat()).toInt()

                viewFinder.layoutParams =
                    (LinearLayout.LayoutParams(viewFinder.layoutParams)).apply { width = viewFinder.width; height = viewFinderHeight }

                //also keep the same height for the "camera not available" text view
                cameraNotAvailableLabel.layoutParams.height = viewFinderHeight
                //and set up the camera controls once the view finder is laid out
                self.setupCameraUI()

                // The listener runs on the main thread and checks permissions only after the
                // controls exist, so displayCameraUnavailable can hide them.
                cameraProviderFuture.addListener(
                    {
                        // The scene may have been left before the camera provider came.
                        if (context == null) return@addListener
                        // get() does not block here, because the listener is called only after the
                        // future has completed.
                        cameraProvider = cameraProviderFuture.get()
                        setupCameraRequiringPermission()
                    }, mainExecutor
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fetching starts early so the provider is likely ready by the time the view is laid out.
        cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
    }

    override fun onSceneResume() {
        super.onSceneResume()
        requestLocationUpdates()
        lifecycle.addObserver(surfaceRotationListener)
    }

    override fun onScenePause() {
        super.onScenePause()
        // Matches onSceneResume: location updates stop and the rotation listener is detached while
        // the scene is paused.
        locationManager.removeUpdates(locationListener)
        lifecycle.removeObserver(surfaceRotationListener)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * The unavailable message appears only if the request code is the camera's and at least one
     * required permission was denied; a denied location permission changes nothing.
     */
    override fun onPermissionsDenied(requestCode: Int, deniedPermissions: MutableList<String>) {
        if (requestCode == permissionRequired.first) {
            if ( deniedPermissions.any { deniedPermission ->
                    permissionRequired.second.any { permission -> permission == deniedPermission } }) {
                displayCameraUnavailable(R.string.camera_access_not_available)
            }
        }
    }

    /**
     * Handles two cases: all camera permissions granted under the camera code (bind the camera,
     * then ask for location), or all location permissions granted under code 114 (start updates).
     * A partial grant does nothing.
     */
    override fun onPermissionsGranted(requestCode: Int, grantedPermissions: MutableList<String>) {
        fun hasPermissionsForRequestCode(code: Int, permissionList: List<String>) =
            requestCode == code && grantedPermissions.containsAll(permissionList)

        if (hasPermissionsForRequestCode(permissionRequired.first, permissionRequired.second)) {
            setupCamera()
            requestLocationPermission()
        } else if (hasPermissionsForRequestCode(114, Permissions.PERMISSIONS_LOCATION)) {
            requestLocationUpdates()
        }
    }

    override fun onRationaleAccepted(requestCode: Int) {
    }

    /**
     * The unavailable message appears only if the camera permissions are still missing after the
     * rationale was refused.
     */
    override fun onRationaleDenied(requestCode: Int) {
        if (requestCode == permissionRequired.first && !permissionsGranted(requireContext(), permissionRequired.second)) {
            displayCameraUnavailable(R.string.camera_access_not_available)
        }
    }

    /**
     * Does nothing unless the scene defines an event for postCaptureEventName. It then fills each
     * binding the record scene declares: the attachment, the current time and, with permission, a
     * location taken from the cached fix or else from the best enabled provider's last known fix.
     * The location binding stays unset if neither exists. Latitude and longitude are stored as
     * Float, and finally the event's action runs on the record.
     */
    protected fun createRecordFromAttachmentValue(value: AttachmentValue) {
        sceneDef.eventDefForName(postCaptureEventName)?.let { event ->
            fun setRecordValue(value: Value, bindingDef: BindingDef) {
                mutableRecordValues().setValue(value, bindingDef.columnDef.id)
            }

            recordSceneDef().bindingDefs[attachmentBindingName]?.let { setRecordValue(value, it) }

            recordSceneDef().bindingDefs[BindingName.System(SystemBindingName.time)]?.let {
                setRecordValue(DateTimeValue(Date()), it)
            }

            recordSceneDef().bindingDefs[BindingName.System(SystemBindingName.location)]?.let { bindingDef ->
                if (permissionsGranted(requireContext(), Permissions.PERMISSIONS_LOCATION)) {
                    (lastKnownLocation ?:
                    locationManager.getBestProvider(locationProviderCriteria, true)?.let {
                        locationManager.getLastKnownLocation(it)
                    })?.let { location ->
                        setRecordValue(LocationValue(location.latitude.toFloat(), location.longitude.toFloat()), bindingDef)
                    }
                }
            }

            invokeAction(
                event.actionDef,
                ActionRecord.build(record.value))
        }
    }

    /**
     * Asks for a fix every 3000 ms or 100 m through the best enabled provider; nothing happens
     * without permission or without an enabled provider.
     */
    private fun requestLocationUpdates() {
        if (permissionsGranted(requireContext(), Permissions.PERMISSIONS_LOCATION)) {
            locationManager.getBestProvider(locationProviderCriteria, true)
                ?.let {
                    locationManager.requestLocationUpdates(it, LOCATION_REQUEST_TIME_INTERVAL, LOCATION_REQUEST_DISTANCE_INTERVAL, locationListener)
                }

        }
    }

    /**
     * Reached once the camera provider has arrived. If permissions are missing, the request's
     * outcome is handled in onPermissionsGranted, onPermissionsDenied or onRationaleDenied.
     */
    private fun setupCameraRequiringPermission() {
        if (permissionsGranted(requireContext(), permissionRequired.second)) {
            setupCamera()
            requestLocationPermission()
        } else {
            requestPermissions(
                this,
                permissionRequired.second,
                permissionRequired.first,
                getString(R.string.camera_record_scene_take_picture_rationale)
            )
        }
    }

    private fun requestLocationPermission() {
        permissionsGranted(requireContext(), permissionRequired.second)
        // Location is asked for only after the camera has been set up; code 114 is the code that
        // onPermissionsGranted matches.
        if (permissionsGranted(requireContext(), Permissions.PERMISSIONS_LOCATION)) {
            requestLocationUpdates()
        } else {
            requestPermissions(
                this,
                Permissions.PERMISSIONS_LOCATION,
                114,
                getString(R.string.camera_record_scene_location_rationale)
            )
        }
    }

    /**
     * Removes any earlier controls first, so calling setupUI again does not stack a second copy in
     * the container.
     */
    private fun setupCameraUI() {
        binding.cameraContainer.findViewById<RelativeLayout>(R.id.cameraControls)?.let {
            binding.cameraContainer.removeView(it)
        }

        setupCameraControls(
            View.inflate(
                requireContext(),
                cameraControlsLayout(),
                binding.cameraContainer
            ) as ViewGroup
        )
    }

    /**
     * Binds the preview and the subclass's capture use case to the view's lifecycle, or shows a
     * message if no camera has the configured lens facing.
     */
    private fun setupCamera() {
        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()

        val preview = Preview.Builder()
            .setTargetAspectRatio(aspectRatio.aspectRatio)
            .build()

        // Clears earlier bindings so that binding again after a new permission grant or UI setup
        // does not clash with use cases that are still bound.
        cameraProvider.unbindAll()

        if (cameraProvider.isAvailable(cameraSelector)) {

            val captureUseCase = setupCaptureUseCase()

            camera = cameraProvider.bindToLifecycle(
                viewLifecycleOwner,
                cameraSelector,
                preview,
                captureUseCase
            )

            // COMPATIBLE mode makes PreviewView render into a TextureView.
            binding.viewFinder.implementationMode = PreviewView.ImplementationMode.COMPATIBLE

            // Connected after binding, so frames go to the view finder.
            preview.setSurfaceProvider(binding.viewFinder.surfaceProvider)
        } else {
            displayCameraUnavailable(R.string.camera_not_available)
        }
    }

    /**
     * Shows the message in place of the preview and hides the controls, if they have been
     * inflated.
     */
    private fun displayCameraUnavailable(messageResId: Int) {

        binding.cameraNotAvailableLabel.apply {
            setText(messageResId)
            setVisible(true)
        }

        binding.viewFinderContainer.setVisible(false)

        binding.cameraContainer.findViewById<RelativeLayout>(R.id.cameraControls)?.setVisible(false)
    }
}
