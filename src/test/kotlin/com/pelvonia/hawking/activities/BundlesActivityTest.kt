/*
 * Checks the bundle list after sign-in: the admin sees both bundles in the server's order, a plain
 * user sees only one, and tapping a row opens that bundle. Logging out from the user info area
 * must end the session, clear the stored credential and return to the selector and then the login
 * screen.
 */
package com.pelvonia.hawking.activities

import android.widget.TextView
import com.pelvonia.hawking.HawkingApplication
import com.pelvonia.hawking.R
import com.pelvonia.testing.AppHost
import com.pelvonia.testing.HawkingHost
import com.pelvonia.testing.ServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BundlesActivityTest {
    @get:Rule
    val server = ServerRule()

    @Before
    fun setUp() = HawkingHost.start(RuntimeEnvironment.getApplication())

    /**
     * The bundle names in row order, as the assertions compare ordered lists.
     */
    private fun bundleNames(bundles: BundlesActivity): List<String> =
        AppHost.rows(bundles.findViewById(R.id.rvBundles)).map { it.findViewById<TextView>(R.id.tvBundleName).text.toString() }

    @Test
    fun browsesTheBundlesAndOpensOne() {
        val bundles = AppHost.signIn(server.applicationUrl)
        assertEquals(listOf("items", "logs"), bundleNames(bundles))

        // The row is found by its text; its scene title is then the capitalised bundle name.
        AppHost.tap(AppHost.row(bundles.findViewById(R.id.rvBundles), "logs"))
        val bundle = AppHost.next(BundleActivity::class.java)
        assertEquals("Logs", bundle.findViewById<TextView>(R.id.tvSceneTitle).text.toString())
    }

    @Test
    fun aPlainUserSeesOnlyHisBundles() {
        // Signing in as a plain user shows a single bundle.
        assertEquals(listOf("items"), bundleNames(AppHost.signIn(server.applicationUrl, "bob")))
    }

    @Test
    fun logsOutToTheLoginScreen() {
        val bundles = AppHost.signIn(server.applicationUrl)
        AppHost.tap(bundles.findViewById(R.id.clUserInfo))
        // Logging out first asks for confirmation with the logout message.
        assertEquals(bundles.getString(R.string.logout_confirm_message), AppHost.answer())

        assertTrue(bundles.isFinishing)
        val container = HawkingApplication.instance.applicationContainer
        // The context and the credential are cleared, while the application's metadata stays, as
        // the !! requires.
        assertNull(container.context)
        assertNull(container.applicationManager.currentApplicationMetadata!!.credential())
        // The selector starts first, then the login screen.
        AppHost.next(ApplicationSelectorActivity::class.java)
        AppHost.next(LoginActivity::class.java)
    }
}
