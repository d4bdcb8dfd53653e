package com.pelvonia.hawking.activities

import android.content.Intent
import android.view.View
import com.pelvonia.hawking.R
import com.pelvonia.hawking.views.ClearableEditText
import com.pelvonia.hawking.views.LoadingButton
import com.pelvonia.testing.HawkingHost
import com.pelvonia.testing.ServerRule
import com.pelvonia.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ApplicationSelectorActivityTest {
    @get:Rule
    val server = ServerRule()

    @Before
    fun setUp() = HawkingHost.start(RuntimeEnvironment.getApplication())

    @Test
    fun opensAnApplicationByUrlWithItsCredentialAndShowsTheBundles() {
        val activity = Robolectric.buildActivity(ApplicationSelectorActivity::class.java).setup().get()
        val url = server.applicationUrl.replace("http://", "http://admin:admin@")
        activity.findViewById<ClearableEditText>(R.id.etApplicationUrl).setText(url)
        activity.findViewById<LoadingButton>(R.id.btnStartApplication).findViewById<View>(R.id.tvLoadingButtonLabel).performClick()

        var started: Intent? = null
        waitUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { started = it } != null }
        assertEquals(BundlesActivity::class.java.name, started!!.component!!.className)
    }
}
