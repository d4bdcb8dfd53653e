/*
 * Map cell variant that draws markers as pins: the icon comes from MapPin.get with the cell's
 * context and optional marker colour, and the marker height is fixed at 120.
 */
package com.pelvonia.hawking.scenes.collection.map

import android.content.Context
import com.google.android.gms.maps.model.BitmapDescriptor
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.BindingDef
import com.pelvonia.hawking.model.BindingName
import com.pelvonia.hawking.model.SceneDef
import com.pelvonia.hawking.util.MapPin

class PinMapCollectionSceneCell(
    context: Context,
    collectionContext: SceneCollectionContext,
    sceneDef: SceneDef,
    bindingDefs: Map<BindingName, BindingDef>
) : MapCollectionSceneCell(
    context, collectionContext, sceneDef, bindingDefs
) {
    override val markerHeight: Int
        get() = 120

    override fun getMarkerIcon(markerColor: Int?): BitmapDescriptor? {
        // A null markerColor is passed through unchanged.
        return MapPin.get(context, markerColor)
    }
}
