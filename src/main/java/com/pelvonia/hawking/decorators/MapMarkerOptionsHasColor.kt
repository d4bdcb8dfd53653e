/*
 * Adapts Google Maps MarkerOptions to DecoratorHasColor. A non-null color sets the marker icon to
 * a MapPin image, null leaves the icon alone, and reading always returns null.
 */
package com.pelvonia.hawking.decorators

import android.content.Context
import com.google.android.gms.maps.model.MarkerOptions
import com.pelvonia.hawking.util.MapPin

class MapMarkerOptionsHasColor(private val options: MarkerOptions,
                               private val context: Context) : DecoratorHasColor {

    override var decoratorColor: Int?
        get() = null
        set(value) {
            if (value != null) options.icon(MapPin.get(context, value))
        }
}
