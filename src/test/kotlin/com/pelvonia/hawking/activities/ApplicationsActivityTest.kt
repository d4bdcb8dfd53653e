/*
 * Adds a second application from the applications screen, switches back to the first by tapping
 * its logo, then deletes the second in edit mode. OtherServerRule supplies the second server,
 * whose application is shown as Other; ServerRule's is shown as Stub. Each step returns to the
 * bundle list, and the applications screen is reopened from there through the helper. The final
 * checks read both the list on screen and the application manager, so a deletion must reach the
 * stored applications as well as the list.
 */
package com.pelvonia.hawking.activities

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.hawking.HawkingApplication
import com.pelvonia.hawking.R
import com.pelvonia.testing.AppHost
import com.pelvonia.testing.HawkingHost
import com.pelvonia.testing.OtherServerRule
import com.pelvonia.testing.ServerRule
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApplicationsActivityTest {
    @get:Rule
    val server = ServerRule()

    @get:Rule
    val other = OtherServerRule()

    @Before
    fun setUp() = HawkingHost.start(RuntimeEnvironment.getApplication())

    /**
     * Opens the applications screen by tapping the app info area of the bundle list.
     */
    private fun applications(bundles: BundlesActivity): ApplicationsActivity {
        AppHost.tap(bundles.findViewById(R.id.clAppInfo))
        return AppHost.next(ApplicationsActivity::class.java)
    }

    private fun appName(bundles: BundlesActivity) = bundles.findViewById<TextView>(R.id.tvAppName).text.toString()

    @Test
    fun addsSwitchesAndRemovesApplications() {
        var applications = applications(AppHost.signIn(server.applicationUrl))
        AppHost.tap(applications.findViewById(R.id.btnAddApplication))
        val selector = AppHost.next(ApplicationSelectorActivity::class.java)
        // The credential in the URL opens the second application without a login screen.
        AppHost.enter(selector, R.id.btnStartApplication, R.id.etApplicationUrl to other.applicationUrl.replace("http://", "http://bob:bob@"))
        var bundles = AppHost.next(BundlesActivity::class.java)
        assertEquals("Other", appName(bundles))

        applications = applications(bundles)
        // The row is found by its text; tapping its logo switches to that application.
        AppHost.tap(AppHost.row(applications.findViewById(R.id.rvActiveApplications), "Stub").findViewById(R.id.rivAppLogo))
        bundles = AppHost.next(BundlesActivity::class.java)
        assertEquals("Stub", appName(bundles))

        applications = applications(bundles)
        // Edit mode shows the rows' delete buttons.
        AppHost.tap(applications.findViewById(R.id.btnEditApplications))
        val active = applications.findViewById<RecyclerView>(R.id.rvActiveApplications)
        AppHost.tap(AppHost.row(active, "Other").findViewById(R.id.ivDeleteButton))
        // One row left on screen, and the manager holds only the first application.
        assertEquals(1, AppHost.rows(active).size)
        assertEquals(listOf("Stub"), HawkingApplication.instance.applicationContainer.applicationManager.applicationMetadatas().map { it.displayName })
    }
}
