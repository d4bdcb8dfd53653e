/*
 * Tests how the map collection scene and the map input field use locations. Each receives a
 * GoogleMap from FakeMap through onMapReady, and the test drives it by firing the listeners the
 * code registered and by reading the markers it placed. The collection test changes the visible
 * region between camera-idle events and counts pins; the field test long-presses to set its value.
 */
package com.pelvonia.hawking.device

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.pelvonia.hawking.fields.Field
import com.pelvonia.hawking.fields.MapInputField
import com.pelvonia.hawking.scenes.collection.MapCollectionScene
import com.pelvonia.synkron.model.value.LocationValue
import com.pelvonia.testing.DeviceHost
import com.pelvonia.testing.DeviceHost.topScene
import com.pelvonia.testing.FakeMap
import com.pelvonia.testing.ServerRule
import com.pelvonia.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

/**
 * What the map scene and the map field do with locations; the map itself can't render here, so each gets a
 * GoogleMap over a stand-in (FakeMap) where the SDK would hand over the real one.
 */
@RunWith(RobolectricTestRunner::class)
class MapsTest {
    @get:Rule
    val server = ServerRule()

    @Before
    fun setUp() = DeviceHost.start()

    @Test
    fun pinsTheRecordsInTheVisibleRegion() {
        // The button path Gallery followed by five Next taps leads to the MapCollectionScene.
        val bundle = DeviceHost.openScene(server, "Gallery", *Array(5) { "Next" })
        val scene = bundle.topScene as MapCollectionScene
        val map = FakeMap(LatLngBounds(LatLng(35.6, 139.6), LatLng(35.8, 139.8)))
        // Hands the scene the map, as the SDK's ready callback would.
        scene.onMapReady(map.map)
        // Fires the camera-idle listener the scene registered; the scene then pins the records
        // inside the region.
        map.fire("setOnCameraIdleListener")
        // Two records fall inside latitudes 35.6–35.8 and longitudes 139.6–139.8.
        waitUntil { map.markers.size == 2 }
        assertEquals(setOf(LatLng(35.681, 139.767), LatLng(35.69, 139.7)), map.markers.values.map { it.position.rounded() }.toSet())

        // Moving the west edge to 139.75 leaves the pin at 139.7 outside, so only the one at
        // 139.767 remains.
        map.region = LatLngBounds(LatLng(35.6, 139.75), LatLng(35.8, 139.8))
        map.fire("setOnCameraIdleListener")
        waitUntil { map.markers.size == 1 }
        assertEquals(LatLng(35.681, 139.767), map.markers.values.single().position.rounded())
    }

    @Test
    fun dropsAPinToPickTheFieldsLocation() {
        val bundle = DeviceHost.openScene(server, "New")
        // Reads the scene's private fields list; exactly one MapInputField is expected on the New
        // scene.
        val field = ReflectionHelpers.getField<List<Field>>(bundle.topScene, "fields").filterIsInstance<MapInputField>().single()
        val map = FakeMap(LatLngBounds(LatLng(35.6, 139.6), LatLng(35.8, 139.8)))
        field.onMapReady(map.map)
        // A new record's map starts without a pin.
        assertTrue(map.markers.isEmpty())

        // A long press at 35.7, 139.75 places a single pin there and sets the field's value.
        map.fire("setOnMapLongClickListener", LatLng(35.7, 139.75))
        assertEquals(LatLng(35.7, 139.75), map.markers.values.single().position.rounded())
        // The value keeps the latitude as a float, hence the float tolerance.
        assertEquals(35.7f, (field.value as LocationValue).latitude, 0.001f)
    }

    /** Locations are kept as floats: compared to three decimals. */
    private fun LatLng.rounded() = LatLng(Math.round(latitude * 1000) / 1000.0, Math.round(longitude * 1000) / 1000.0)
}
