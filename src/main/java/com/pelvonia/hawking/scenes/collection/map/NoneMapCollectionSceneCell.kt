/*
 * Map cell variant that stands for no visible marker: it reports itself as not displayable, with a
 * marker height of 0 and no icon, so any options built from it have no explicit icon set.
 */
package com.pelvonia.hawking.scenes.collection.map

import android.content.Context
import com.google.android.gms.maps.model.BitmapDescriptor
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.BindingDef
import com.pelvonia.hawking.model.BindingName
import com.pelvonia.hawking.model.SceneDef

class NoneMapCollectionSceneCell(
    context: Context,
    collectionContext: SceneCollectionContext,
    sceneDef: SceneDef,
    bindingDefs: Map<BindingName, BindingDef>
) : MapCollectionSceneCell(
    context, collectionContext, sceneDef, bindingDefs
) {
    override val isDisplayable: Boolean
        get() = false

    override val markerHeight: Int
        get() = 0

    override fun getMarkerIcon(markerColor: Int?): BitmapDescriptor? {
        return null
    }
}
