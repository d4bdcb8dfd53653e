/*
 * Parses a "latitude,longitude" string into an Android Location when the object is constructed.
 */
package com.pelvonia.hawking.model.property

import android.location.Location
import com.pelvonia.synkron.exceptions.ParseException

class LocationProperty(location: String) {
    val coordinate: Location

    init {
        val latlong = location.split(",")
        if (latlong.size != 2) {
            throw ParseException(location)
        }

        // The raw string is also passed as the Location's provider name.
        coordinate = Location(location).also {
            it.latitude = latlong[0].toDouble()
            it.longitude = latlong[1].toDouble()
        }
    }
}
