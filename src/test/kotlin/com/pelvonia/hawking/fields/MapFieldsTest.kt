package com.pelvonia.hawking.fields

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.pelvonia.synkron.model.value.LocationValue
import com.pelvonia.testing.FakeMap
import com.pelvonia.testing.FieldsHost
import com.pelvonia.testing.FieldsHost.savedValue
import com.pelvonia.testing.HawkingHost
import com.pelvonia.testing.ServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

/** The map can't render here: the field gets a GoogleMap over DeviceHost's stand-in where the SDK would hand over one. */
@RunWith(RobolectricTestRunner::class)
class MapFieldsTest {
    @get:Rule
    val server = ServerRule()

    @Before
    fun setUp() = HawkingHost.start(RuntimeEnvironment.getApplication())

    @Test
    fun showsRemovesDropsAndSavesTheRecordsPin() {
        val bundle = FieldsHost.openItemsBundle(server)
        FieldsHost.viewRecord(bundle)
        val edit = FieldsHost.editRecord(bundle)
        val field = ReflectionHelpers.getField<List<Field>>(edit, "fields").filterIsInstance<MapInputField>().single()
        val map = FakeMap(LatLngBounds(LatLng(35.6, 139.6), LatLng(35.8, 139.8)))
        field.onMapReady(map.map)
        FieldsHost.idle()
        // The stored location is pinned.
        assertEquals(LatLng(35.681, 139.767), map.markers.values.last().position.let { LatLng(Math.round(it.latitude * 1000) / 1000.0, Math.round(it.longitude * 1000) / 1000.0) })

        // Tapping the pin's info window removes the location; a long press drops a new one.
        map.fire("setOnInfoWindowClickListener", map.markers.keys.last())
        assertNull(field.value)
        map.fire("setOnMapLongClickListener", LatLng(35.7, 139.75))
        FieldsHost.tapSceneButton(bundle, "Update")
        val saved = savedValue(edit, 8) as LocationValue
        assertEquals(listOf(35.7f, 139.75f), listOf(saved.latitude, saved.longitude))
    }
}
