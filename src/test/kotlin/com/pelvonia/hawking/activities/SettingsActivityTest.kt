/*
 * Drives the settings screen under Robolectric against the server that ServerRule provides, after
 * HawkingHost.start has run for each test. Each test signs in, taps the settings button on the
 * screen that sign-in returns, and works on the SettingsActivity that AppHost.next hands back. The
 * first test walks the rows in a fixed order, checking what each tap opens or answers before it
 * makes the next tap. The second test changes the password through ChangePasswordActivity, then
 * checks the new password through the application's own metadata.
 */
package com.pelvonia.hawking.activities

import android.graphics.PixelFormat
import android.view.View
import android.widget.TextView
import com.pelvonia.hawking.HawkingApplication
import com.pelvonia.hawking.R
import com.pelvonia.hawking.services.LocationService
import com.pelvonia.hawking.util.permissions.Permissions
import com.pelvonia.synkron.util.Either
import com.pelvonia.testing.AppHost
import com.pelvonia.testing.HawkingHost
import com.pelvonia.testing.ServerRule
import com.pelvonia.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    @get:Rule
    val server = ServerRule()

    /**
     * A getter, so each use asks Robolectric for the application of the test that is running, not
     * one captured when the class was built.
     */
    private val application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = HawkingHost.start(application)

    private fun settings(): SettingsActivity {
        // Signs in at server.applicationUrl and taps ibSettings on the screen that sign-in
        // returns; AppHost.next then yields the SettingsActivity that the tap started.
        AppHost.tap(AppHost.signIn(server.applicationUrl).findViewById(R.id.ibSettings))
        return AppHost.next(SettingsActivity::class.java)
    }

    /**
     * Finds the row of recyclerViewSettings whose text is [text] and taps it; the same settings
     * instance is reused for every row in a test.
     */
    private fun tapRow(settings: SettingsActivity, text: String) = AppHost.tap(AppHost.row(settings.findViewById(R.id.recyclerViewSettings), text))

    /**
     * Reads the tvDescription text of the next [type] activity that AppHost.next returns.
     */
    private fun <T : DescriptionActivity> description(type: Class<T>) = AppHost.next(type).findViewById<TextView>(R.id.tvDescription).text.toString()

    @Test
    fun showsTheApplicationAndRunsItsSettings() {
        val settings = settings()
        tapRow(settings, "Stub")
        assertEquals("Stand-in application of the platform server stub", description(DescriptionActivity::class.java))
        tapRow(settings, "1")
        assertEquals("First version", description(DescriptionActivity::class.java))
        tapRow(settings, settings.getString(R.string.settings_license))
        AppHost.next(LicenseActivity::class.java)

        tapRow(settings, settings.getString(R.string.settings_update))
        assertEquals(settings.getString(R.string.message_no_new_version), AppHost.answer())

        // Location permissions are granted before the switch is tapped, and the assertion below
        // expects that tap to start LocationService directly.
        shadowOf(application).grantPermissions(*Permissions.PERMISSIONS_LOCATION.toTypedArray())
        AppHost.tap(AppHost.row(settings.findViewById(R.id.recyclerViewSettings), "Location log").findViewById(R.id.toggleSwitch))
        assertEquals(LocationService::class.java.name, shadowOf(application).nextStartedService.component!!.className)

        tapRow(settings, settings.getString(R.string.settings_sync_now))
        val syncInfo = settings.findViewById<TextView>(R.id.tvSyncInfo)
        // Sync finishes after the tap returns, so the test waits until the sync info line reads
        // synced_successfully.
        waitUntil { syncInfo.text.toString() == settings.getString(R.string.synced_successfully) }
        // The panel's mask hides the settings under it and takes their taps.
        val mask = settings.findViewById<View>(R.id.syncMaskView)
        assertTrue(mask.isClickable && mask.background.opacity == PixelFormat.OPAQUE)
        // Closes the sync panel so that the purge row below can receive its tap, which the mask
        // would otherwise take.
        AppHost.tap(settings.findViewById(R.id.btSyncCancelButton))

        tapRow(settings, settings.getString(R.string.settings_purge))
        assertEquals(settings.getString(R.string.purge_application_message), AppHost.answer())
        AppHost.next(BundlesActivity::class.java)
        // Purging shows its message, opens BundlesActivity and finishes the settings screen.
        assertTrue(settings.isFinishing)
    }

    @Test
    fun changesThePasswordAndRefusesAWrongCurrentOne() {
        val settings = settings()
        tapRow(settings, settings.getString(R.string.settings_change_password))
        val change = AppHost.next(ChangePasswordActivity::class.java)

        // A wrong current password with matching new passwords must be refused with the
        // incorrect-password message.
        AppHost.enter(change, R.id.btnChangePassword, R.id.etCurrentPassword to "wrong", R.id.etNewPassword to "secret", R.id.etConfirmPassword to "secret")
        assertEquals(change.getString(R.string.error_message_current_password_incorrect), AppHost.answer())
        // Only the current password is passed again, so this step relies on the new and confirm
        // fields still holding "secret" from the previous call.
        AppHost.enter(change, R.id.btnChangePassword, R.id.etCurrentPassword to "admin")
        assertEquals(change.getString(R.string.change_password_success), AppHost.answer())
        assertTrue(change.isFinishing)

        var signedIn: Boolean? = null
        // authenticate answers through a callback: signedIn stays null until it fires, then
        // becomes true only for Either.Right.
        HawkingApplication.instance.applicationContainer.context!!.applicationMetadata.authenticate("admin", "secret") { signedIn = it is Either.Right }
        waitUntil { signedIn != null }
        assertTrue("the new password signs in", signedIn!!)
    }
}
