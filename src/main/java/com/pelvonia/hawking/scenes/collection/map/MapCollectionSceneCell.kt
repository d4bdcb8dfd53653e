/*
 * Builds Google Maps marker options for one item of a map collection scene. buildCellMarkerOptions
 * turns the location into a LatLng and starts from a fresh non-draggable MarkerOptions. It then
 * applies the icon from the subclass's getMarkerIcon when that returns one. Subclasses also supply
 * markerHeight and may override postCellMarkerRender, a hook for an already placed marker.
 */
package com.pelvonia.hawking.scenes.collection.map

import android.content.Context
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.BindingDef
import com.pelvonia.hawking.model.BindingName
import com.pelvonia.hawking.model.SceneDef
import com.pelvonia.synkron.model.value.LocationValue
import com.pelvonia.synkron.model.value.Value
import kotlinx.coroutines.CoroutineScope

abstract class MapCollectionSceneCell(
    protected val context: Context,
    protected val collectionContext: SceneCollectionContext,
    protected val sceneDef: SceneDef,
    protected val bindingDefs: Map<BindingName, BindingDef>
) {
    open val isDisplayable: Boolean = true

    abstract val markerHeight: Int
    /**
     * The base version ignores all its arguments and returns no callback.
     */
    open fun postCellMarkerRender(
        marker: Marker,
        locationValue: LocationValue,
        thumbnailValue: Value?,
        markerColor: Int?,
        scope: CoroutineScope,
        isMarkerAvailableCallback: (Marker) -> Boolean
    ) : (() -> Unit)? {
        // NOOP
        return null
    }

    protected abstract fun getMarkerIcon(markerColor: Int?) : BitmapDescriptor?

    open fun buildCellMarkerOptions(
        locationValue: LocationValue, thumbnailValue: Value?, markerColor: Int?,
    ) : MarkerOptions {
        val latLng = LatLng(locationValue.latitude.toDouble(), locationValue.longitude.toDouble())
        // baseMarkerOptions creates a new MarkerOptions on every read, so options built by
        // separate calls never share state.
        val markerOptions = baseMarkerOptions.position(latLng)
        val markerIcon = getMarkerIcon(markerColor)
        // With a null icon the options get no explicit icon, so the map falls back to its default
        // marker.
        markerIcon?.let {
            markerOptions.icon(markerIcon)
        }
        return markerOptions
    }

    protected val baseMarkerOptions: MarkerOptions
        get() {
            return MarkerOptions()
                .draggable(false)
        }
}
