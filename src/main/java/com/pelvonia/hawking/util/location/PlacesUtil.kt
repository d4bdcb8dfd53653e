/*
 * Hands out Places API clients, initializing the Places SDK with the app's maps key on first use
 * so getClient can be called from any screen.
 */
package com.pelvonia.hawking.util.location

import android.content.Context
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.net.PlacesClient
import com.pelvonia.hawking.R

class PlacesUtil {
    companion object {
        private fun initializeWhenNecessary(context: Context) {
            // The check makes initialization happen once per process; later calls skip it.
            if (!Places.isInitialized()) {
                Places.initialize(context.applicationContext, context.applicationContext.getString(R.string.google_maps_key))
            }
        }

        fun getClient(context: Context): PlacesClient  {
            initializeWhenNecessary(context)

            return Places.createClient(context)
        }
    }
}
