/*
 * Displays a location value as a single marker on a Google map, or a placeholder image when there
 * is no value. applyProperties reads the map type, zoom level and optional initial location.
 * valueView inflates the layout once and requests the map asynchronously, and onMapReady stores
 * the map and draws the first marker after layout. applyValue switches between placeholder and map
 * and redraws the marker once the map exists, while MapFieldLifeCycle forwards host lifecycle
 * events to the map view.
 */
package com.pelvonia.hawking.fields

import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.decorators.MapMarkerOptionsHasColor
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.HeightProperty
import com.pelvonia.hawking.model.property.MapTypeProperty
import com.pelvonia.hawking.model.property.getMapType
import com.pelvonia.hawking.model.property.locationCoordinatePropertyForKey
import com.pelvonia.hawking.model.property.mapTypePropertyForKey
import com.pelvonia.hawking.model.property.zoomLevelPropertyForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.LocationValue
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value
import org.json.JSONException

class MapViewField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Field.Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) : AbstractField(fieldDef, recordId, values, flag, scene, context),
    OnMapReadyCallback,
    MapFieldLifeCycle {
    private lateinit var containerView: View
    private lateinit var emptyDisplay: ImageView
    private lateinit var mapView: MapView
    private lateinit var map: GoogleMap
    private lateinit var mapType: MapTypeProperty
    private var zoomLevel: Float = 0f
    private var initialLocation: Location? = null

    /**
     * The field info bar lies over the map; onMapReady pads the map's top by that bar's height so
     * the camera center stays clear of it.
     */
    override val labelOverlapsValueView: Boolean = true

    override fun minimumValueHeight(): Int {
        return HeightProperty.medium.height(scene.requireContext())
    }

    /**
     * No insets, so the map fills the whole value area.
     */
    override fun valueInsets() = EdgeInsets()

    override val lifeCycleMapView: MapView
        get() = mapView

    @Throws(JSONException::class)
    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)
        mapType = properties.mapTypePropertyForKey(RecordSceneFieldPropertyKey.mapType)
        zoomLevel = properties.zoomLevelPropertyForKey(RecordSceneFieldPropertyKey.zoomLevel)
        initialLocation = properties.locationCoordinatePropertyForKey(
            RecordSceneFieldPropertyKey.initialLocation
        )
    }

    override fun valueView(inflater: LayoutInflater): View {
        // Inflates only once; later calls return the same view, so the map is not created or
        // requested again.
        if (!::containerView.isInitialized) {
            containerView = inflater.inflate(
                R.layout.field_map_view,
                contentView as ViewGroup?, false
            )
            emptyDisplay = containerView.findViewById(R.id.ivEmptyDisplay)
            mapView = containerView.findViewById(R.id.mvMap)
            // The map view needs onCreate before its other lifecycle calls; an empty bundle means
            // no saved map state is restored.
            mapView.onCreate(Bundle.EMPTY)
            // onMapReady is called back later, once the map is available.
            mapView.getMapAsync(this)
        }
        return containerView
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        // Posted so that clFieldInfo has been laid out and its height is known.
        clFieldInfo.post {
            // if fragment terminated, do nothing
            if (scene.context == null) return@post
            map.setPadding(0, clFieldInfo.height, 0, 0)
            // Uses the current value, so a value applied before the map was ready still gets its
            // marker.
            setMarkerFromValue(value) // add initial marker
        }
    }

    /**
     * Needs valueView to have run first, because emptyDisplay and mapView are set there.
     */
    override fun applyValue(value: Value?, reset: Boolean) {
        if (value != null) {
            emptyDisplay.setVisible(false)
            mapView.setVisible(true)
        } else {
            // placeholder image sized to the field height
            val emptyImage = if (preferredValueHeight() < HeightProperty.medium.height(scene.requireContext()))
                R.drawable.map_field_empty_content_medium
            else
                R.drawable.map_field_empty_content_larger
            emptyDisplay.setImageResource(emptyImage)
            emptyDisplay.setVisible(true)
            mapView.setVisible(false)
        }
        // Before the map is ready the marker is skipped, and onMapReady draws it instead.
        if (::map.isInitialized)
            setMarkerFromValue(value)
    }

    override fun supportVariableHeight(): Boolean {
        return true
    }

    private fun setMarkerFromValue(value: Value?) {
        if (!::map.isInitialized) throw IllegalStateException("This method should be called when map is already initialized.")
        // Clearing first keeps at most one marker on the map.
        map.clear()

        val repositionCamera: (LatLng) -> Unit = { latLng: LatLng ->
            map.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    latLng,
                    zoomLevel
                )
            )
        }

        // Sets the configured map type, places a non-draggable marker and centers the camera on it
        // at the configured zoom.
        val setAndCenterMarker = { lat: Number, lng: Number ->
            map.mapType = mapType.getMapType()
            val latLng = LatLng(lat.toDouble(), lng.toDouble())
            val markerOptions = MarkerOptions().position(latLng)
                .draggable(false)
            decorate(
                MapMarkerOptionsHasColor(markerOptions, scene.requireContext()),
                Color.RED
            )
            map.addMarker(markerOptions)
            repositionCamera(latLng)
        }
        // Any non-location value, including null, falls through to the initial location or to a
        // blank map.
        if (value is LocationValue) {
            setAndCenterMarker(
                value.latitude,
                value.longitude
            )
        } else if (initialLocation != null) {
            // Only the camera moves here; no marker is added and the map type is left as it was.
            with(initialLocation!!) {
                repositionCamera(LatLng(latitude, longitude))
            }
        } else {
            // set empty map type
            map.mapType = GoogleMap.MAP_TYPE_NONE
        }
    }

    companion object {
        private const val DEFAULT_COLOR = Color.RED
    }
}
