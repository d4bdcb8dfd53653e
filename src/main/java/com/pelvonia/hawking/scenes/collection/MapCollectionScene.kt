/*
 * Shows a collection's records as markers on a Google Map, optionally joined by a polyline in
 * record order, and feeds the visible region back into the collection's query. setupUI subscribes
 * to the context's query publisher and requests the map. onMapReady installs the listeners,
 * positions the camera and loads markers. Each camera idle rewrites collectionContext.query from
 * the viewport and search text. querySubscriber swaps in a new CollectionView whose count changes
 * call reloadMarkers, which diffs the current markers against the records. A tapped marker becomes
 * active, and its popup is shown on the next camera idle. The camera position is saved per scene
 * and restored later.
 */
package com.pelvonia.hawking.scenes.collection

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.SceneMapCollectionBinding
import com.pelvonia.hawking.decorators.DecoratorContext
import com.pelvonia.hawking.decorators.DecoratorHasColor
import com.pelvonia.hawking.model.BindingDef
import com.pelvonia.hawking.model.BindingName
import com.pelvonia.hawking.model.createDecorator
import com.pelvonia.hawking.model.SceneActionDef
import com.pelvonia.hawking.model.SceneDef
import com.pelvonia.hawking.model.SceneEventDef
import com.pelvonia.hawking.model.ScenePropertyKey
import com.pelvonia.hawking.model.SystemBindingName
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.model.property.colorPropertyForKey
import com.pelvonia.hawking.model.property.getMapType
import com.pelvonia.hawking.model.property.locationCoordinatePropertyForKey
import com.pelvonia.hawking.model.property.mapTypePropertyForKey
import com.pelvonia.hawking.model.property.zoomLevelPropertyForKey
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.hawking.scenes.collection.map.MapCollectionSceneCell
import com.pelvonia.hawking.scenes.collection.map.MapCollectionSceneMarkerPopup
import com.pelvonia.hawking.scenes.collection.map.PinMapCollectionSceneCell
import com.pelvonia.hawking.util.ColorUtil
import com.pelvonia.hawking.util.Keyboard
import com.pelvonia.hawking.util.permissions.Permissions
import com.pelvonia.hawking.util.permissions.permissionsGranted
import com.pelvonia.hawking.util.permissions.requestPermissions
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.views.MapSearchControls
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.model.collection.CollectionView
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.value.LocationValue
import com.pelvonia.synkron.model.value.StringValue
import com.pelvonia.synkron.model.value.Value
import com.pelvonia.synkron.model.value.Values
import com.pelvonia.synkron.util.PublishSubject
import kotlin.math.min
import org.json.JSONObject
import pub.devrel.easypermissions.EasyPermissions

class MapCollectionScene(
    sceneDef: SceneDef,
    collectionContext: SceneCollectionContext,
    flag: Scene.Flag
) : CollectionScene(sceneDef, collectionContext, flag), OnMapReadyCallback,
    EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks,
    MapCollectionSceneMarkerPopup.Delegate, MapSearchControls.Delegate
{
    
    companion object {
        /**
         * Caps on records read per reload: 128 normally, 4096 when a line is drawn, and in line
         * mode the larger cap applies to markers too.
         */
        private const val MAX_RECORDS_COUNT = 128
        private const val MAX_RECORDS_COUNT_FOR_LINE = 4096
        
        /**
         * Keys of the JSON object holding the saved camera; loadStoredCameraPosition reads back
         * the same five keys.
         */
        private const val STORED_CAMERA_LAT = "latitude"
        private const val STORED_CAMERA_LNG = "longitude"
        private const val STORED_CAMERA_ZOOM = "zoom"
        private const val STORED_CAMERA_TILT = "tilt"
        private const val STORED_CAMERA_BEARING = "bearing"
        
        @JvmStatic
        fun newInstance(
            sceneDef: SceneDef,
            context: SceneCollectionContext,
            record: Record?,
            @Suppress("UNUSED_PARAMETER") values: Values?,
            flag: Scene.Flag
        ): MapCollectionScene {
            // The record is set after construction; values is not used.
            val scene = MapCollectionScene(sceneDef, context, flag)
            scene.record.value = record
            return scene
        }
        
        private fun holdersContainsMarker(
            markerHolders: Set<MarkerHolder>,
            marker: Marker?
        ): Boolean {
            // Linear scan comparing each holder's marker with == against the given one.
            return markerHolders.firstOrNull { it.marker == marker } != null
        }
    }
    
    private lateinit var binding: SceneMapCollectionBinding
    private lateinit var mapFragment: SupportMapFragment
    // Set at the end of the first updateMap; until then camera-idle events do not save a position,
    // so the map's starting camera cannot overwrite a stored one.
    private var isInitialized = false
    // Assigned in onMapReady; subscribers can fire earlier, which is why reloadMarkers and
    // updateMap check isInitialized on it.
    internal lateinit var map: GoogleMap
    // Last tapped marker, whose tag record is the target of invokeAction and whose position
    // anchors the popup; cleared on map tap, popup cancel, location search, or when a reload
    // removes it.
    private var activeMarker: Marker? = null
    private var mapLine: Polyline? = null
    private var collectionView: CollectionView? = null
    // Holders for markers currently on the map: placeMarkers adds new ones and reloadMarkers
    // removes stale ones.
    private val markerHolders = mutableSetOf<MarkerHolder>()
    
    private val shouldDrawLine: Boolean by lazy {
        sceneDef.properties.boolPropertyForKey(
            ScenePropertyKey.line,
            defaultValue = false
        )
    }
    
    private val lineColor: Int? by lazy {
        // Null unless line drawing is on, which drawLine relies on when it unwraps it.
        if (shouldDrawLine) sceneDef.properties.colorPropertyForKey(ScenePropertyKey.lineColor, Color.BLUE) else null
    }
    
    private val initialLocation: Location? by lazy {
        sceneDef.properties.locationCoordinatePropertyForKey(ScenePropertyKey.initialLocation)
    }
    
    private val initialZoomLevel: Float by lazy {
        sceneDef.properties.zoomLevelPropertyForKey(ScenePropertyKey.zoomLevel)
    }
    
    private val fusedLocationClient: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(requireContext())
    }
    
    internal val cell: MapCollectionSceneCell by lazy {
        // Built reflectively from the cell def's class, or PinMapCollectionSceneCell when none is
        // named. The class needs a constructor taking exactly Context, SceneCollectionContext,
        // SceneDef and Map, or getDeclaredConstructor throws.
        val cellClass = collectionSceneDef.cellDef.cellClass() ?: PinMapCollectionSceneCell::class.java
        return@lazy cellClass.getDeclaredConstructor(Context::class.java,
            SceneCollectionContext::class.java,
            SceneDef::class.java,
            Map::class.java).newInstance(context, collectionContext, sceneDef,
            collectionSceneDef.cellDef.bindingDefs) as MapCollectionSceneCell
    }
    
    // Scoped by scene id, so each map scene keeps its own saved camera in the application context.
    private val storedCameraPositionPropertyKey: String
        get() = "${sceneDef.id.stringRepresentation}.cameraPosition"
    
    override fun createView(inflater: LayoutInflater, parent: ViewGroup?): View {
        binding = SceneMapCollectionBinding.inflate(inflater, parent, false)
        return binding.root
    }
    
    override fun setupUI() {
        super.setupUI()
        
        binding.markerPopup.delegate = this
        binding.markerPopup.applySceneDef(sceneDef)
        binding.vMapSearchControls.initialize(this)
        
        // Stays subscribed until onDestroyView removes it.
        collectionContext.queryPublisher.subscribe(querySubscriber)
        
        mapFragment = childFragmentManager.findFragmentById(R.id.fMapFragment) as SupportMapFragment
        // Setup continues in onMapReady once the map is available.
        mapFragment.getMapAsync(this)
    }
    
    override fun onMapReady(googleMap: GoogleMap) {
        googleMap.mapType = sceneDef.properties
            .mapTypePropertyForKey(ScenePropertyKey.mapType)
            .getMapType()
        
        googleMap.uiSettings.isMyLocationButtonEnabled = false
        googleMap.uiSettings.isMapToolbarEnabled = false
        // The query is rebuilt from the settled viewport first, then the camera is saved, then the
        // popup is placed at the marker's final screen position.
        googleMap.setOnCameraIdleListener {
            updateQuery(searchQuery())
            storeCurrentCameraPosition()
            tryDisplayingMarkerPopup()
        }
        // Any open popup is hidden before the new marker becomes active. Returning false keeps the
        // map's default handling of the tap, and the popup itself is shown from the following
        // camera-idle event.
        googleMap.setOnMarkerClickListener { marker: Marker ->
            if (activeMarker != null) binding.markerPopup.hide()
            activeMarker = marker
            return@setOnMarkerClickListener false
        }
        googleMap.setOnMapClickListener {
            clearActiveMarkerAndPopup()
        }
        map = googleMap
        // Camera positioning may wait for a permission answer, while markers load at once from the
        // current collection view.
        updateMapRequiringPermission()
        reloadMarkers()
    }
    
    override fun invokeAction(sceneEventDef: SceneEventDef) {
        // Does nothing without an active marker; the marker's tag is the record set in
        // placeMarkers.
        val activeMarker = activeMarker ?: return
        val record = activeMarker.tag as Record
        invokeAction(sceneEventDef.actionDef, ActionRecord.Record(record), null) {
            clearActiveMarkerAndPopup()
        }
    }
    
    override fun canUseEventDef(sceneEventDef: SceneEventDef): Boolean {
        val activeMarker = activeMarker ?: return false
        // Actions needing write access are offered only when the context may modify the active
        // marker's record, and none are offered without an active marker.
        return if (sceneEventDef.actionDef.flag.contains(SceneActionDef.Flag.needsWriteAccess)) {
            collectionContext.canModifyRecord(activeMarker.tag as Record)
        } else {
            true
        }
    }
    
    override fun cancelPopup() {
        // Unlike clearActiveMarkerAndPopup, this resets state and gestures without hiding the
        // popup.
        activeMarker = null
        map.uiSettings.setAllGesturesEnabled(true)
    }
    
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions turns the result into onPermissionsGranted or onPermissionsDenied on
        // this scene.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }
    
    // Without location permission, there is no current location to centre on, so only the zoom is
    // applied unless an initial location or a stored camera position exists.
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (initialLocation != null || loadStoredCameraPosition() != null) updateMap() else zoomCenter()
    }
    
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        updateMap()
    }
    
    override fun onRationaleAccepted(requestCode: Int) {
        // ignored
    }
    
    override fun onRationaleDenied(requestCode: Int) {
        // Unlike onPermissionsDenied, this zooms without checking for an initial or stored
        // position.
        zoomCenter()
    }
    
    override fun search(query: String?) {
        updateQuery(query)
    }
    
    // Enables CollectionScene's search bar; its text is merged with the viewport filter in
    // updateQuery.
    override val isSearchSupported = true
    
    override fun onSceneResume() {
        super.onSceneResume()
        title.value = sceneDef.title(null, collectionContext.referenceRecord)
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // The collection view and both subscriptions are released so nothing reloads after the
        // view is gone, and each holder's dispose callback runs before its marker is removed.
        collectionView?.dispose()
        collectionView?.count?.unSubscribe(countSubscriber)
        collectionContext.queryPublisher.unSubscribe(querySubscriber)
        markerHolders.forEach { it.remove() }
    }
    
    private val countSubscriber = object : PublishSubject.Subscriber<Int> {
        override fun didChange(newValue: Int?) {
            // Any change in record count triggers a full marker diff.
            reloadMarkers()
        }
    }
    
    private val querySubscriber = object : PublishSubject.Subscriber<Query?> {
        override fun didChange(newValue: Query?) {
            // A new query replaces the collection view rather than updating it.
            updateCollectionView()
        }
    }
    
    override fun onFindCurrentLocation() {
        // Starting a current-location search drops the active marker and its popup.
        clearActiveMarkerAndPopup()
    }
    
    override fun onCurrentLocationFound(currentLocation: LatLng) {
        repositionCamera(currentLocation)
    }
    
    override fun onLocationSelected(selectedLocation: LatLng) {
        repositionCamera(selectedLocation)
    }
    
    override fun showKeyboardForSearch(editText: EditText) {
        Keyboard.showKeyboard(requireActivity(), editText)
    }
    
    override fun hideKeyboard() {
        Keyboard.hideKeyboard(requireActivity())
    }
    
    private fun hasLocationPermission(): Boolean =
        permissionsGranted(requireContext(), Permissions.PERMISSIONS_LOCATION)
    
    private fun tryDisplayingMarkerPopup() {
        val activeMarker = activeMarker ?: return
        val position = map.projection.toScreenLocation(activeMarker.position)
        // Lifts the anchor by the cell's marker height so the popup sits above the pin, e.g. a
        // marker at screen (300, 800) with markerHeight 60 puts the popup at (300, 740). Gestures
        // are frozen so the popup stays aligned, until clearActiveMarkerAndPopup or cancelPopup
        // re-enables them.
        position.offset(0, -cell.markerHeight)
        map.uiSettings.setAllGesturesEnabled(false)
        binding.markerPopup.show(position)
    }
    
    private fun clearActiveMarkerAndPopup() {
        activeMarker = null
        binding.markerPopup.hide()
        map.uiSettings.setAllGesturesEnabled(true)
    }
    
    private fun updateCollectionView() {
        // The old view is unsubscribed and disposed first so its count changes no longer reload
        // markers.
        collectionView?.count?.unSubscribe(countSubscriber)
        collectionView?.dispose()
        collectionView = collectionContext.collectionView()
        collectionView?.count?.subscribe(countSubscriber)
        
        reloadMarkers()
    }
    
    private fun loadStoredCameraPosition(): CameraPosition? {
        // Returns null when nothing has been saved for this scene.
        val cameraPositionJson = collectionContext.applicationContext.propertyForKey(
            key = storedCameraPositionPropertyKey) as JSONObject?
        
        return if (cameraPositionJson != null) {
            CameraPosition.Builder()
                .target(LatLng(
                    cameraPositionJson.getDouble(STORED_CAMERA_LAT),
                    cameraPositionJson.getDouble(STORED_CAMERA_LNG)
                ))
                .zoom(cameraPositionJson.getDouble(STORED_CAMERA_ZOOM).toFloat())
                .tilt(cameraPositionJson.getDouble(STORED_CAMERA_TILT).toFloat())
                .bearing(cameraPositionJson.getDouble(STORED_CAMERA_BEARING).toFloat())
                .build()
        } else {
            null
        }
    }
    
    private fun storeCurrentCameraPosition() {
        // Skipped until updateMap has positioned the camera once.
        if (isInitialized) {
            val currentCameraPosition = map.cameraPosition
            val json = JSONObject()
            json.put(STORED_CAMERA_LAT, currentCameraPosition.target.latitude)
            json.put(STORED_CAMERA_LNG, currentCameraPosition.target.longitude)
            // Zoom, tilt and bearing are floats, read back with getDouble and then toFloat.
            json.put(STORED_CAMERA_ZOOM, currentCameraPosition.zoom)
            json.put(STORED_CAMERA_TILT, currentCameraPosition.tilt)
            json.put(STORED_CAMERA_BEARING, currentCameraPosition.bearing)
            
            collectionContext.applicationContext.setProperty(
                property = json, key = storedCameraPositionPropertyKey
            )
        }
    }
    
    private fun updateQuery(query: String?) {
        // Null or blank text gives no text query, e.g. "  " leaves only the bounding-box filter.
        val searchQuery = if (!query.isNullOrBlank()) Query(query) else null
        // Without a line, records are limited to the visible region plus the search text, falling
        // back to the text alone when there is no location binding. With a line only the text
        // filter applies, so records outside the view still feed the path.
        collectionContext.query = if (!shouldDrawLine) {
            collectionSceneDef.cellDef.bindingDefs[BindingName.System(SystemBindingName.location)]
                ?.columnDef
                ?.let { columnDef ->
                    val boundingBox = map.projection.visibleRegion.latLngBounds
                    // Box on the location column from the southwest corner to the northeast corner
                    // of the visible region.
                    val coordinateQuery = Query(
                        columnDef.id,
                        boundingBox.southwest.latitude,
                        boundingBox.southwest.longitude,
                        boundingBox.northeast.latitude,
                        boundingBox.northeast.longitude
                    )
                    // listOfNotNull drops a missing text query, so the combined query has one or
                    // two parts.
                    Query(listOfNotNull(coordinateQuery, searchQuery))
                }
                ?: searchQuery
        } else {
            searchQuery
        }
    }
    
    private fun updateMapRequiringPermission() {
        if (hasLocationPermission()) {
            updateMap()
        } else {
            // The outcome arrives later through onPermissionsGranted, onPermissionsDenied or the
            // rationale callbacks.
            requestPermissions(this, Permissions.PERMISSIONS_LOCATION, 114,
                getString(R.string.read_location_rational))
        }
    }
    
    @SuppressLint("MissingPermission")
    private fun updateMap() {
        // Throws IllegalStateException if called before onMapReady.
        check(::map.isInitialized) { "This method should be called when map is already initialized." }
        
        val hasLocationPermission = hasLocationPermission()
        // The location layer and search controls are shown only with location permission.
        map.isMyLocationEnabled = hasLocationPermission
        binding.vMapSearchControls.setVisible(hasLocationPermission)
        
        val storedCameraPosition = loadStoredCameraPosition()
        val initialLocation = initialLocation
        
        // Priority: the configured initial location, then the saved camera, then the device's
        // current location. With none of these the camera stays where the map started.
        if (initialLocation != null) {
            repositionCamera(LatLng(initialLocation.latitude, initialLocation.longitude),
                initialZoomLevel)
        } else if (storedCameraPosition != null) {
            updateMapCamera(CameraUpdateFactory.newCameraPosition(storedCameraPosition))
        } else if (hasLocationPermission) {
            // Asynchronous: the camera moves whenever the fix arrives, and a null location leaves
            // it where it is.
            fusedLocationClient.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, null)
                .addOnSuccessListener { location: Location? ->
                    if (location != null) {
                        repositionCamera(LatLng(location.latitude, location.longitude),
                            initialZoomLevel)
                    }
                }
        }
        
        // Set even while the location request is still pending, so idle events from then on save
        // the camera.
        isInitialized = true
    }
    
    // The default keeps the current zoom, so search results and the current location only pan the
    // map.
    private fun repositionCamera(position: LatLng, zoom: Float = map.cameraPosition.zoom) {
        val update = CameraUpdateFactory.newLatLngZoom(position, zoom)
        updateMapCamera(update, true)
    }
    
    private fun updateMapCamera(cameraUpdate: CameraUpdate, animateCamera: Boolean = false) {
        if (animateCamera) {
            map.animateCamera(cameraUpdate)
        } else {
            map.moveCamera(cameraUpdate)
        }
    }
    
    private fun zoomCenter() {
        // zoomBy is relative, adding initialZoomLevel to the current zoom, e.g. zoom 2 with a
        // level of 10 ends at 12.
        map.animateCamera(CameraUpdateFactory.zoomBy(initialZoomLevel))
    }
    
    private fun reloadMarkers() {
        // Count or query changes can arrive before onMapReady, which calls this again once the map
        // exists.
        if (!::map.isInitialized) return
        
        val collectionView = collectionView!!
        val maxCount = if (shouldDrawLine) MAX_RECORDS_COUNT_FOR_LINE else MAX_RECORDS_COUNT
        // E.g. 300 records give 128 markers without a line and all 300 with one.
        val recordsCount = min(collectionView.count(), maxCount)
        
        // When the cell is not displayable, markers are neither added nor removed, and only the
        // line may be drawn.
        if (cell.isDisplayable) {
            val deprecatedMarkerHolders = placeMarkers(recordsCount, collectionView,
                collectionSceneDef.cellDef.bindingDefs)
            // If the active marker is among those being removed, its popup is closed before the
            // marker disappears.
            val markerHolder = deprecatedMarkerHolders.find { it.marker == activeMarker }
            if (markerHolder != null) clearActiveMarkerAndPopup()
            
            deprecatedMarkerHolders.forEach { it.remove() }
            markerHolders.removeAll(deprecatedMarkerHolders)
        }
        
        if (shouldDrawLine) {
            drawLine(recordsCount, collectionView, collectionSceneDef.cellDef.bindingDefs)
        }
    }
    
    private fun drawLine(
        count: Int,
        collectionView: CollectionView,
        bindingDefs: Map<BindingName, BindingDef>
    ) {
        check(shouldDrawLine) { "This method should be called only when MapSceneCollection can draw a line." }
        
        // The previous line is replaced, not extended.
        mapLine?.remove()
        val polylineOptions = PolylineOptions().color(lineColor!!).width(5f)
        
        // Points follow the collection view's record order. Records without a location are
        // skipped, so the line joins their neighbours directly.
        forEachRecord(count, collectionView, bindingDefs) { locationValue, _, _, _ ->
            if (locationValue != null) {
                polylineOptions.add(LatLng(locationValue.latitude.toDouble(), locationValue.longitude.toDouble()))
            }
        }
        
        mapLine = map.addPolyline(polylineOptions)
    }
    
    private fun placeMarkers(
        count: Int,
        collectionView: CollectionView,
        bindingDefs: Map<BindingName, BindingDef>
    ): MutableSet<MarkerHolder> {
        // Every current marker starts out as stale, and each record matched to one takes that
        // holder out of this set. What remains is returned to reloadMarkers for removal.
        val deprecatedMarkerHolders = markerHolders.toMutableSet()
        val locationColumnId = bindingDefs[BindingName.System(SystemBindingName.location)]?.columnDef?.id
        
        forEachRecord(count, collectionView, bindingDefs) { locationValue, imageValue, color, record ->
            if (locationValue != null) {
                // Reuse an existing marker when the same record is still at the same location
                val argumentMarkerHolders = deprecatedMarkerHolders.firstOrNull {
                    val holderRecord = it.marker.tag as Record
                    // Only reached after forEachRecord has found the location binding, so the
                    // column id is set.
                    val holderLocation = holderRecord.values.valueForColumnId(locationColumnId!!) as?
                            LocationValue
                    
                    // A match needs the same record id and exactly equal coordinates, so a record
                    // that moved gets a new marker while its old one is removed.
                    return@firstOrNull (holderLocation != null &&
                            holderRecord.id == record.id &&
                            holderLocation.latitude == locationValue.latitude &&
                            holderLocation.longitude == locationValue.longitude)
                }
                
                if (argumentMarkerHolders != null) {
                    deprecatedMarkerHolders.remove(argumentMarkerHolders)
                    return@forEachRecord
                }
                
                val markerOptions = cell.buildCellMarkerOptions(locationValue, imageValue, color)
                // A null result leaves that record without a marker or holder.
                val marker = map.addMarker(markerOptions)
                
                if (marker != null) {
                    marker.tag = record
                    val markerHolder = MarkerHolder(marker)
                    markerHolders.add(markerHolder)
                    // isMarkerAvailableCallback reports whether the marker is still held in
                    // markerHolders. Rendering that finishes after a reload can use it to tell that
                    // its marker was removed in the meantime.
                    val dispose = cell.postCellMarkerRender(
                        marker = marker,
                        locationValue = locationValue,
                        thumbnailValue = imageValue,
                        markerColor = color,
                        scope = lifecycleScope,
                        isMarkerAvailableCallback = { holdersContainsMarker(markerHolders, it) })
                    // Kept so MarkerHolder.remove runs it before removing the marker.
                    markerHolder.dispose = dispose
                }
            }
        }
        
        return deprecatedMarkerHolders
    }
    
    private fun forEachRecord(
        count: Int,
        collectionView: CollectionView,
        bindingDefs: Map<BindingName, BindingDef>,
        iterator: (locationValue: LocationValue?,
                   imageValue: Value?,
                   color: Int?,
                   record: Record) -> Unit
    ) {
        // Without a location binding the iterator is never called, so no markers or line are
        // produced.
        bindingDefs[BindingName.System(SystemBindingName.location)]?.let { locationBindingDef ->
            for (i in 0 until count) {
                val record = collectionView.recordAt(i)
                val locationValue = record.values.valueForColumnId(locationBindingDef.columnDef.id) as?
                        LocationValue
                
                val imageValue = bindingDefs[BindingName.System(SystemBindingName.image)]
                    ?.columnDef
                    ?.let { record.values.valueForColumnId(it.id) }
                
                // A new decorator is created for each record.
                val decorator = locationBindingDef.decoratorDef?.createDecorator()
                // Colour comes from the location binding's decorator when there is one, otherwise
                // from the color binding's string parsed by ColorUtil.safeParseColor. Either path
                // may give null.
                val color = if (decorator != null) {
                    var color: Int? = null
                    val context = DecoratorContext(
                        collectionContext, record.id, record.values, requireContext())
                    // Write-only adapter: the decorator's colour assignment lands in the local
                    // color, and reads always return null.
                    val colorContainer = object : DecoratorHasColor {
                        override var decoratorColor: Int?
                            get() = null
                            set(value) { color = value }
                    }
                    decorator.decorate(colorContainer, context, null)
                    color
                } else {
                    bindingDefs[BindingName.System(SystemBindingName.color)]
                        ?.columnDef
                        ?.let { record.values.valueForColumnId(it.id) as? StringValue }
                        ?.let { ColorUtil.safeParseColor(it.value) }
                }
                
                iterator(locationValue, imageValue, color, record)
            }
        }
    }
}
