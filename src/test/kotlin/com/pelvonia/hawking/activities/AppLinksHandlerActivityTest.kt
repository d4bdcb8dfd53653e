/*
 * Opens app links with AppLinksHandlerActivity and checks which bundle each one reaches, first
 * with no application running and then once signed in. The link's fragment selects the bundle:
 * with the stub server, the items link leads to bundle b0000001 and the logs link to b0000002. The
 * AppHost.next calls state the order in which the screens must start.
 */
package com.pelvonia.hawking.activities

import android.content.Intent
import android.net.Uri
import com.pelvonia.testing.AppHost
import com.pelvonia.testing.HawkingHost
import com.pelvonia.testing.ServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppLinksHandlerActivityTest {
    @get:Rule
    val server = ServerRule()

    @Before
    fun setUp() = HawkingHost.start(RuntimeEnvironment.getApplication())

    /**
     * A VIEW intent carrying the link, as a link opened from outside the app would arrive.
     */
    private fun open(link: String) = Robolectric.buildActivity(AppLinksHandlerActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()

    /**
     * The bundleId extra of the next BundleActivity to start.
     */
    private fun openedBundle() = AppHost.next(BundleActivity::class.java).intent.getStringExtra("bundleId")

    @Test
    fun opensALinkToABundleBeforeAndAfterSigningIn() {
        // With no application running, the link goes through the launcher, which signs in with its credential.
        open(server.applicationUrl.replace("http://", "http://admin:admin@") + "#items")
        // Without a running application, the selector starts first, then the bundle list, then the
        // bundle.
        AppHost.next(ApplicationSelectorActivity::class.java)
        AppHost.next(BundlesActivity::class.java)
        assertEquals("b0000001", openedBundle())

        // The second link has no credential; being signed in, it skips the selector, and the
        // handler finishes itself.
        val handler = open(server.applicationUrl + "#logs")
        AppHost.next(BundlesActivity::class.java)
        assertEquals("b0000002", openedBundle())
        assertTrue(handler.isFinishing)
    }
}
