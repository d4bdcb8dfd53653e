/*
 * Tests the location log from end to end. Clicking the switch in Settings starts LocationService,
 * which is then built from that start intent and run in the foreground with its notification. One
 * fix is handed to the service's location callback, and the test then polls the server until that
 * fix appears as a record value.
 */
package com.pelvonia.hawking.device

import android.location.Location
import android.widget.Switch
import androidx.core.app.NotificationCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.pelvonia.hawking.R
import com.pelvonia.hawking.activities.SettingsActivity
import com.pelvonia.hawking.services.LocationService
import com.pelvonia.testing.AppHost
import com.pelvonia.testing.DeviceHost
import com.pelvonia.testing.ServerRule
import com.pelvonia.testing.ServerSession
import com.pelvonia.testing.waitUntil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** Turning the location service on in Settings: it runs in the foreground and writes each fix into its collection. */
@RunWith(RobolectricTestRunner::class)
class LocationServiceTest {
    @get:Rule
    val server = ServerRule()

    @Before
    fun setUp() = DeviceHost.start()

    @Test
    fun turnedOnInSettingsItLogsEachFixToItsCollection() {
        val bundles = AppHost.signIn(server.applicationUrl)
        AppHost.tap(bundles.findViewById(R.id.ibSettings))
        val settings = AppHost.next(SettingsActivity::class.java)
        // Clicking the Location log switch must start LocationService, which the shadow's next
        // started service confirms.
        AppHost.row(settings.findViewById<RecyclerView>(R.id.recyclerViewSettings), "Location log").findViewById<Switch>(R.id.toggleSwitch).performClick()

        val start = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(LocationService::class.java.name, start.component!!.className)
        // The start is only recorded, so the service is built from the captured intent and started
        // with flags 0 and start id 1.
        val service = Robolectric.buildService(LocationService::class.java, start).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        // Running in the foreground, the service posts a notification titled
        // services_location_notification_title.
        assertEquals(settings.getString(R.string.services_location_notification_title), notification.extras.getString(NotificationCompat.EXTRA_TITLE))

        // The fused location provider needs Google Play services: the fix goes to the callback the service registered with it.
        val fix = Location("fused").apply { latitude = 35.6; longitude = 139.7; time = System.currentTimeMillis() }
        // Delivers the single fix to the service's private locationCallback field.
        ReflectionHelpers.getField<LocationCallback>(service, "locationCallback").onLocationResult(LocationResult.create(listOf(fix)))

        // logged collects each record's c0000054 value from up to 100 records, skipping records
        // without one.
        ServerSession(server, "t0000003").use { session ->
            fun logged() = session.request("fetchNextRecords", JSONObject().put("limit", 100)).getJSONArray("records").let { records ->
                (0 until records.length()).mapNotNull { records.getJSONObject(it).getJSONObject("values").optJSONObject("c0000054") }
            }
            waitUntil { logged().isNotEmpty() }
            // Exactly one value must be logged, for the one fix delivered, at latitude 35.6 within
            // 0.001.
            assertEquals(35.6, logged().single().getDouble("latitude"), 0.001)
        }
    }
}
