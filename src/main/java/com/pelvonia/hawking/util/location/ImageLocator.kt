/*
 * Supplies a coordinate for a picture: camera shots use the device location last fetched by
 * requestLocation, while other files use the GPS position stored in their EXIF data.
 */
package com.pelvonia.hawking.util.location

import android.content.Context
import androidx.exifinterface.media.ExifInterface
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.maps.model.LatLng
import java.io.File
import java.io.IOException

class ImageLocator(context: Context) {

    private val fusedLocationClient by lazy {
        LocationServices.getFusedLocationProviderClient(context)
    }
    private var latLng: LatLng? = null

    /**
     * The fetch is asynchronous, so location returns the earlier value, or null, until the
     * listener runs; a failed or empty fix resets it to null.
     */
    fun requestLocation() {
        fusedLocationClient.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, null).addOnCompleteListener { task ->
            latLng = if (task.isSuccessful) task.result?.let { LatLng(it.latitude, it.longitude) } else null
        }
    }

    fun location(picture: File, isFromCamera: Boolean): LatLng? {
        return if (isFromCamera) {
            latLng
        } else {
            readExifLocation(picture)
        }
    }

    /**
     * Returns null when the file has no EXIF coordinates or cannot be read.
     */
    private fun readExifLocation(picture: File): LatLng? {
        return try {
            val exifLatLong = ExifInterface(picture).latLong
            if (exifLatLong != null) {
                LatLng(exifLatLong[0], exifLatLong[1])
            } else {
                null
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
            null
        }
    }
}
