/*
 * Backs a record-form field whose value is one map location, shown as a single pin on a Google
 * MapView that is inflated once and kept for reuse. A default value may be a "current" keyword, a
 * coordinate string or a map. The "current" case resolves asynchronously through the fused
 * location client and reports back through a completion callback. Once onMapReady stores the map,
 * the camera is positioned first and the pin second. Pin edits (long press to add, info window tap
 * to remove) write the field value. Location permission is requested when the map becomes ready,
 * and the EasyPermissions callbacks finish that setup.
 */
package com.pelvonia.hawking.fields

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.CancellationTokenSource
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.decorators.MapMarkerOptionsHasColor
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.HeightProperty
import com.pelvonia.hawking.model.property.LocationProperty
import com.pelvonia.hawking.model.property.MapTypeProperty
import com.pelvonia.hawking.model.property.getMapType
import com.pelvonia.hawking.model.property.locationCoordinatePropertyForKey
import com.pelvonia.hawking.model.property.mapTypePropertyForKey
import com.pelvonia.hawking.model.property.zoomLevelPropertyForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.Keyboard
import com.pelvonia.hawking.util.permissions.Permissions
import com.pelvonia.hawking.util.permissions.permissionsGranted
import com.pelvonia.hawking.util.permissions.requestPermissions
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.views.MapSearchControls
import com.pelvonia.synkron.exceptions.ParseException
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.LocationValue
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value
import com.pelvonia.synkron.util.Either
import kotlin.coroutines.resume
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import pub.devrel.easypermissions.EasyPermissions

class MapInputField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Field.Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) :
    AbstractInputField(fieldDef, recordId, values, flag, scene, context),
    OnMapReadyCallback,
    MapFieldLifeCycle,
    MapSearchControls.Delegate,
    EasyPermissions.PermissionCallbacks
{
    // Lazy, so the client is built on first use, when scene.requireContext() can succeed, rather
    // than at construction.
    private val fusedLocationClient: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(scene.requireContext())
    }
    // Both jobs run on the scene's lifecycleScope and are cancelled in prepareForReuse, so work
    // for an old record cannot write to a reused field.
    private var defaultValueJob: Job? = null
    private var clearMapJob: Job? = null
    private lateinit var map: GoogleMap
    private lateinit var mapView: MapView
    // Filled by applyProperties and read when the camera is first placed.
    private var initialZoomLevel: Float = 0f
    private var initialLocation: Location? = null
    private lateinit var containerView: View
    private lateinit var mapTouchOverlay: RelativeLayout
    private lateinit var mapSearchControls: MapSearchControls
    private lateinit var mapType: MapTypeProperty
    // Set only while this field's own permission request is pending, so grant or deny callbacks
    // meant for other requests are ignored.
    private var requestingLocationPermission = false

    override val requiresPermission: Boolean get() = true

    override val labelOverlapsValueView: Boolean get() = true

    override val lifeCycleMapView: MapView get() = mapView

    override val missingMessage: String
        get() = scene.getString(R.string.map_input_missing_value)


    override fun minimumValueHeight(): Int = HeightProperty.medium.height(scene.requireContext())

    override fun valueInsets(): EdgeInsets = EdgeInsets()

    // Left(Unit) means the value will arrive later through completion, and Right is an immediate
    // answer. For example, "current" starts a job and returns Left. A string that LocationProperty
    // can parse gives Right(LocationValue). A string that fails to parse, or any other type, gives
    // Right(null).
    override fun valueForDefaultValue(
        defaultValue: Any?,
        completion: (Either<out Exception, Value?>) -> Unit
    ): Either<Unit, Value?> {
        // Only one lookup for the default value may run at a time, so a newer request supersedes
        // an earlier one.
        defaultValueJob?.cancel()
        defaultValueJob = null

        when {
            defaultValue == CURRENT -> {
                defaultValueJob = scene.lifecycleScope.launch {
                    val location = findCurrentLocation()
                    // A null location (no permission, failure or no fix) is passed to completion
                    // as Right(null).
                    val value = location?.let {
                        LocationValue (
                            latitude = location.latitude.toFloat(),
                            longitude = location.longitude.toFloat()
                        )
                    }

                    // Posting through the view's queue delivers completion on the main thread
                    // after the current frame's work.
                    scene.requireView().post {
                        completion(Either.Right(value))
                    }
                }
                return Either.Left(Unit)
            }

            defaultValue is String -> {
                return try {
                    val property = LocationProperty(defaultValue)
                    Either.Right(
                        LocationValue(
                            latitude = property.coordinate.latitude.toFloat(),
                            longitude = property.coordinate.longitude.toFloat()
                        )
                    )
                } catch (e: ParseException) {
                    Either.Right(null)
                }
            }

            defaultValue is Map<*, *> ->
                return Either.Right(
                    LocationValue(
                        JSONObject(defaultValue)
                    )
                )
            else -> return Either.Right(null)
        }
    }

    // Before the map is ready this does nothing. onMapReady later applies whatever value is set by
    // then.
    override fun applyValueWithDefaultValue(value: Value?) {
        if (::map.isInitialized) {
            updateMap(value)
        }
    }

    override fun valueView(inflater: LayoutInflater): View {
        // The view is inflated only once, so a reused field keeps the same MapView and the same
        // pending getMapAsync.
        if (!::containerView.isInitialized) {
            containerView = inflater.inflate(R.layout.field_map_input, contentView as ViewGroup, false)

            mapTouchOverlay = containerView.findViewById(R.id.rlMapTouchOverlay)
            mapSearchControls = containerView.findViewById(R.id.vMapSearchControls)
            mapSearchControls.initialize(this)
            // Stops the scrolling parent from taking over drags that start on the map. Returning
            // false leaves the event unconsumed, so the map beneath still receives it.
            mapTouchOverlay.setOnTouchListener { _, _ ->
                containerView.parent.requestDisallowInterceptTouchEvent(true)
                false
            }

            mapView = containerView.findViewById(R.id.mvMap)
            // MapView needs its lifecycle calls forwarded. It starts with no saved state here.
            mapView.onCreate(Bundle.EMPTY)
            mapView.getMapAsync(this)
        }

        return containerView
    }

    override fun applyContext(context: SceneCollectionContext) {
        super.applyContext(context)
        clFieldInfo.isClickable = true
    }

    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)
        // Read again on every properties change. onMapReady applies mapType, and
        // initializeCameraPosition uses the zoom and the location.
        mapType = properties.mapTypePropertyForKey(RecordSceneFieldPropertyKey.mapType)
        initialZoomLevel = properties.zoomLevelPropertyForKey(RecordSceneFieldPropertyKey.zoomLevel)
        initialLocation = properties.locationCoordinatePropertyForKey(
            key = RecordSceneFieldPropertyKey.initialLocation
        )
    }

    override fun updateAppearance() {
        super.updateAppearance()

        if (::map.isInitialized) {

            (value as? LocationValue)?.let {
                setMarker(LatLng(it.latitude.toDouble(), it.longitude.toDouble()))
            }
        }
    }

    override fun prepareForReuse() {
        super.prepareForReuse()

        defaultValueJob?.cancel()
        defaultValueJob = null
        clearMapJob?.cancel()
        clearMapJob = null

        // Without a map there is nothing to redraw, so the field only clears its value.
        if (!::map.isInitialized) {
            this.value = null
            return
        }

		// reset the camera, then pin the value applied meanwhile
		clearMapJob = scene.lifecycleScope.launch {
            initializeCameraPosition(value = null)
            updateMap(this@MapInputField.value)
		}
    }

    override fun onMapReady(googleMap: GoogleMap) {
        googleMap.mapType = mapType.getMapType()
        googleMap.uiSettings.isMyLocationButtonEnabled = false
        googleMap.uiSettings.isMapToolbarEnabled = false

        // Read-only fields get no editing gestures. A long press places or moves the pin, and a
        // tap on its info window removes the pin.
        if (!readonly) {
            googleMap.setOnMapLongClickListener {
                setMarkerAndFieldValue(latLng = it)
            }

            googleMap.setOnInfoWindowClickListener {
                setMarkerAndFieldValue(latLng = null)
            }

            googleMap.setInfoWindowAdapter(
                RemovePinInfoWindow(
                    context = scene.requireContext(),
                    rootView = mapView
                )
            )
        }

        map = googleMap
        // Deferred until clFieldInfo has been laid out and its height is known. The top padding
        // keeps map controls and camera centring clear of the overlapping label.
        clFieldInfo.post {
            map.setPadding(0, clFieldInfo.height, 0, 0)
        }

        // Without permission, setMapProperties waits for onPermissionsGranted. The search controls
        // stay hidden for this pass.
        val locationPermissionGranted = hasLocationPermission()

        if (locationPermissionGranted) {
            setMapProperties()
        } else {
            requestingLocationPermission = true
            // Request code 114 must match the check in both permission callbacks.
            requestPermissions(
                scene,
                Permissions.PERMISSIONS_LOCATION,
                114,
                scene.getString(R.string.read_location_rational)
            )
        }

        mapSearchControls.setVisible(!readonly && locationPermissionGranted)

        // The camera is placed first. updateMap then re-reads the field value and, if it is a
        // location, centres on the pin.
        scene.lifecycleScope.launch {
            val value = this@MapInputField.value
            initializeCameraPosition(value)

            updateMap(this@MapInputField.value)
        }
    }

    private suspend fun initializeCameraPosition(value: Value?) {
        // A location value yields null here: the zoom is applied at the current target, and
        // updateMap then moves to the pin. Without a value, initialLocation is used, then the
        // device location. If that lookup also gives null, the camera target is left unchanged.
        val location = when {
            value is LocationValue -> null
            initialLocation != null -> LatLng(initialLocation!!.latitude, initialLocation!!.longitude)
            else -> findCurrentLocation()
        }
        repositionCamera(location, initialZoomLevel, false)
    }

    override fun onFindCurrentLocation() {
        delegate?.fieldDidBecomeActive(this)
    }

    override fun onCurrentLocationFound(currentLocation: LatLng) {
        // Keeps the user's current zoom and animates, unlike the initial placement.
        repositionCamera(currentLocation, map.cameraPosition.zoom, true)
    }

    override fun onLocationSelected(selectedLocation: LatLng) {
        if (!readonly) {
            setMarkerAndFieldValue(latLng = selectedLocation)
        }

        // In read-only mode the camera still moves, but the value and pin stay unchanged.
        repositionCamera(selectedLocation, map.cameraPosition.zoom, true)
    }

    override fun showKeyboardForSearch(editText: EditText) {
        delegate?.fieldDidBecomeActive(this)
        Keyboard.showKeyboard(scene.requireActivity(), editText)
    }

    override fun hideKeyboard() {
        delegate?.fieldDidBecomeActive(this)
        Keyboard.hideKeyboard(scene.requireActivity())
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
    }


    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (requestCode == 114 &&
            requestingLocationPermission
        ) {
            // Cleared first so a repeated callback cannot apply the properties twice.
            requestingLocationPermission = false

            setMapProperties()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (requestCode == 114 &&
            requestingLocationPermission
        ) {
            requestingLocationPermission = false

            // Without permission a pending "current" lookup cannot produce a location, so it is
            // stopped. Its completion is then never called.
            defaultValueJob?.cancel()
            defaultValueJob = null
        }
    }

    //
    // Private Implementation
    //

    companion object {
        private const val DEFAULT_COLOR: Int = 0xffff0000.toInt()
        private const val CURRENT = "current"
    }

    private fun setMarkerAndFieldValue(latLng: LatLng?) {
        // A null latLng clears both the value and the pin. Coordinates are narrowed to Float to
        // fit LocationValue.
        value = latLng?.let {
            LocationValue(
                latitude = latLng.latitude.toFloat(),
                longitude = latLng.longitude.toFloat()
            )
        }

        setMarker(latLng)
        // The delegate is told on every pin change, whichever gesture or search caused it.
        delegate?.fieldDidBecomeActive(this)
    }

    private fun setMapProperties() {
        // Checked again rather than assumed, since this is also reached from the grant callback.
        map.isMyLocationEnabled = hasLocationPermission()
    }

    private fun updateMap(value: Value?) {
        // Callers must check ::map.isInitialized first, as applyValueWithDefaultValue does.
        if (!::map.isInitialized) {
            throw IllegalStateException("This method should be called when map is already initialized.")
        }

        if (value is LocationValue) {
            val latLng = LatLng(value.latitude.toDouble(), value.longitude.toDouble())
            setMarker(latLng)
            // A null zoom keeps the current zoom, and the move is instant.
            repositionCamera(latLng, null, false)
        } else {
            setMarker(latLng = null)
        }
    }

    private fun hasLocationPermission(): Boolean =
        permissionsGranted(scene.requireContext(), Permissions.PERMISSIONS_LOCATION)

    @SuppressLint("MissingPermission")
    private suspend fun findCurrentLocation(): LatLng? {
        // Turns the Task-based location API into a suspend call that resumes once with a LatLng or
        // null.
        return suspendCancellableCoroutine { continuation ->
            if (hasLocationPermission()) {
                val cancellationSource = CancellationTokenSource()
                // Cancelling the calling coroutine (a cancelled defaultValueJob, for example) also
                // cancels the platform request.
                continuation.invokeOnCancellation {
                    cancellationSource.cancel()
                }

                val task = fusedLocationClient.getCurrentLocation(
                    LocationRequest.PRIORITY_HIGH_ACCURACY,
                    cancellationSource.token
                )

                task.addOnCompleteListener {
                    // A cancelled continuation is not resumed. A failed task or a null fix resumes
                    // with null.
                    if (continuation.isActive) {
                        continuation.resume(if (it.isSuccessful) it.result?.let { location ->
                            LatLng(
                                location.latitude,
                                location.longitude
                            )
                        } else null)
                    }
                }
            } else {
                // No permission resumes at once with null, so callers fall back without waiting.
                continuation.resume(null)
            }
        }
    }

    private fun setMarker(latLng: LatLng?) {
        // Clearing the map before adding means at most one marker exists. Passing null just
        // removes it.
        map.clear()

        latLng?.let {
            val markerOptions =
                MarkerOptions()
                    .position(latLng)
                    .draggable(false)

            // The colour is applied to markerOptions through the decorator wrapper, with
            // DEFAULT_COLOR passed along, before the marker is added.
            decorate(MapMarkerOptionsHasColor(markerOptions, scene.requireContext()), DEFAULT_COLOR)
            map.addMarker(markerOptions)
        }
    }

    private fun repositionCamera(
        latLng: LatLng?,
        zoomLevel: Float?,
        animated: Boolean
    ) {
        val cameraPosition = map.cameraPosition

        // Each null argument falls back to the current camera value. For example,
        // repositionCamera(pin, null, false) moves to the pin but keeps the present zoom.
        val target = latLng ?: cameraPosition.target
        val zoom = zoomLevel ?: cameraPosition.zoom

        val update = CameraUpdateFactory.newLatLngZoom(target, zoom)
        if (animated) {
            map.animateCamera(update)
        } else {
            map.moveCamera(update)
        }
    }

    override fun supportVariableHeight(): Boolean = true

    // Replaces the whole info window of a pin with an inflated layout. Tapping that window fires
    // the info window listener, which removes the pin.
    class RemovePinInfoWindow(
        private val context: Context,
        private val rootView: ViewGroup
    ) : GoogleMap.InfoWindowAdapter {
        override fun getInfoWindow(marker: Marker): View =
            LayoutInflater.from(context)
                .inflate(
                    R.layout.field_map_remove_pin_info_window,
                    rootView,
                    false
                )

        /**
         * Returning null here is fine because getInfoWindow already supplies the complete view.
         */
        override fun getInfoContents(marker: Marker): View? = null
    }

}
