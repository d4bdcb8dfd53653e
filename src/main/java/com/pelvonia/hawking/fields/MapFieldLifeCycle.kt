/*
 * Forwards the host's lifecycle calls to the map view, which needs them to work; onCreate is left
 * empty because MapViewField calls mapView.onCreate itself when it inflates the view.
 */
package com.pelvonia.hawking.fields

import android.os.Bundle
import com.google.android.gms.maps.MapView

interface MapFieldLifeCycle : FieldLifeCycle {
    val lifeCycleMapView: MapView

    override fun onCreate(savedInstanceState: Bundle?) {
    }

    override fun onDestroy() {
        lifeCycleMapView.onDestroy()
    }

    override fun onLowMemory() {
        lifeCycleMapView.onLowMemory()
    }

    override fun onPause() {
        lifeCycleMapView.onPause()
    }

    override fun onResume() {
        lifeCycleMapView.onResume()
    }

    override fun onStart() {
        lifeCycleMapView.onStart()
    }

    override fun onStop() {
        lifeCycleMapView.onStop()
    }

}
