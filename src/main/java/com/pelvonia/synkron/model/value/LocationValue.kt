/*
 * Holds a point with optional altitude and produces a display string, a native map, a JSON object
 * and a sortable string from it. The sortable string is used for storage and for ordering. The
 * JSON constructor reads the same latitude, longitude and altitude keys that the jsonObject getter
 * writes.
 */
package com.pelvonia.synkron.model.value

import org.json.JSONObject

data class LocationValue(
    val latitude: Float,
    val longitude: Float,
    val altitude: Float? = null
) : Value() {

    constructor(jsonObject: JSONObject) : this(
        latitude = jsonObject.getDouble(FIELD_LATITUDE).toFloat(),
        longitude = jsonObject.getDouble(FIELD_LONGITUDE).toFloat(),
        altitude = jsonObject.optDouble(FIELD_ALTITUDE).let { if (it.isNaN()) null else it.toFloat() }
    )

    // Shifted, zero-padded coordinates so that string comparison orders locations
    val value: String
        get() {
            // Latitude -90..90 maps to 180..0, so northern points get smaller values and sort
            // first; for example, latitude 45 becomes "045.000000".
            val lat = 90 - latitude
            // Longitude -180..180 maps to 0..360; for example, -75 becomes "105.000000".
            val lon = 180 + longitude
            return altitude?.let {
                // Longitude is written first, so it decides order before latitude; altitude 12.5
                // becomes "0012.50".
                String.format("%010.6f,%010.6f,%07.2f", lon, lat, it)
            } ?: String.format("%010.6f,%010.6f", lon, lat)
        }

    override val type: ValueType
        get() = LocationValueType

    override val stringValue: String
        get() = altitude?.let {
            String.format("%.6f, %.6f, %.2f", latitude, longitude, it)
        } ?: String.format("%.6f, %.6f", latitude, longitude)

    override val nativeValue: Any?
        get() {
            val map = mutableMapOf<String, Any>(
                FIELD_LATITUDE to latitude,
                FIELD_LONGITUDE to longitude
            )
            altitude?.let { map[FIELD_ALTITUDE] = it }
            return map
        }

    override val jsonObject: JSONObject
        get() {
            val json = JSONObject(
                mapOf(
                    "type" to type.name,
                    FIELD_LATITUDE to latitude,
                    FIELD_LONGITUDE to longitude,
                    "value" to value
                )
            )
            altitude?.let { json.put(FIELD_ALTITUDE, it) }
            return json
        }

    override val storageValue: Any
        get() = value

    override fun compareTo(other: Value): Int {
        return if (other is LocationValue) {
            // With equal coordinates, a location without altitude has a prefix string and sorts
            // before one with altitude.
            value.compareTo(other.value)
        } else super.compareTo(other)
    }

    companion object {

        private const val FIELD_LATITUDE = "latitude"

        private const val FIELD_LONGITUDE = "longitude"

        private const val FIELD_ALTITUDE = "altitude"
    }
}
