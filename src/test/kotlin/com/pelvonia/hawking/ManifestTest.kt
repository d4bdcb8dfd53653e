/*
 * Checks the manifest under Robolectric: the launcher intent and a deep link resolve to the
 * expected activities, and each declared activity, built with the extras it needs, opens with
 * content. ServerRule and HawkingHost.start prepare the host before each test. The startup
 * provider and the sign-in must come before the loop over activities, because the screens past
 * sign-in need a running application. The extras map supplies the data those screens read from
 * their intents, and the metadata and image file it uses are prepared beforehand.
 */
package com.pelvonia.hawking

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.InitializationProvider
import com.pelvonia.hawking.activities.AppLinksHandlerActivity
import com.pelvonia.hawking.activities.ApplicationSelectorActivity
import com.pelvonia.hawking.activities.BundleActivity
import com.pelvonia.hawking.activities.DescriptionActivity
import com.pelvonia.hawking.activities.ImageActivity
import com.pelvonia.hawking.activities.InkEditorActivity
import com.pelvonia.hawking.activities.LoginActivity
import com.pelvonia.hawking.activities.ResetPasswordActivity
import com.pelvonia.hawking.activities.ScannerActivity
import com.pelvonia.hawking.activities.VideoActivity
import com.pelvonia.hawking.fragments.scanner.scanners.BarcodeScanner
import com.pelvonia.testing.AppHost
import com.pelvonia.testing.HawkingHost
import com.pelvonia.testing.ServerRule
import java.io.File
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
class ManifestTest {
    /**
     * The stub server whose applicationUrl the sign-in and the video screen's extras use.
     */
    @get:Rule
    val server = ServerRule()

    /**
     * A getter, so each use reads the application Robolectric set up for the running test.
     */
    private val application get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test, so the host is in place before any activity is built.
     */
    @Before
    fun setUp() = HawkingHost.start(application)

    @Test
    fun everyActivityOfTheManifestOpensWithItsContent() {
        val packageManager = application.packageManager
        // The launcher must be ApplicationSelectorActivity; the !! make a missing launcher intent
        // or component fail the test.
        assertEquals(ApplicationSelectorActivity::class.java.name, packageManager.getLaunchIntentForPackage(application.packageName)!!.component!!.className)
        // A browsable VIEW intent in the scheme held by the deep_link_scheme_platio string must
        // resolve to AppLinksHandlerActivity.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(application.getString(R.string.deep_link_scheme_platio) + "://example.com/")).addCategory(Intent.CATEGORY_BROWSABLE)
        assertEquals(AppLinksHandlerActivity::class.java.name, packageManager.resolveActivity(link, 0)!!.activityInfo.name)

        // The manifest's startup provider (the system creates it; Robolectric leaves that to the host) starts
        // ProcessLifecycleOwner, which follows the resumed activities.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${application.packageName}.androidx-startup")
        // The screens past sign-in need a running application.
        AppHost.signIn(server.applicationUrl)
        // RESUMED shows that the provider started ProcessLifecycleOwner and that the signed-in
        // screen is resumed.
        assertEquals(Lifecycle.State.RESUMED, ProcessLifecycleOwner.get().lifecycle.currentState)
        // The current application's metadata as JSON text, which the login and reset-password
        // screens take as an extra; the !! fails the test if sign-in left no context.
        val metadata = HawkingApplication.instance.applicationContainer.context!!.applicationMetadata.jsonObject.toString()
        // The image viewer gets a real file: the stub image is copied into the cache directory.
        val image = File(application.cacheDir, "red.png").also { File("stubs/server/data/assets/red.png").copyTo(it) }
        // Extras for the screens that read intent data; an activity missing from the map gets a
        // bare intent, since the lookup yields null and nothing is applied.
        val extras = mapOf<Class<*>, Intent.() -> Unit>(
            LoginActivity::class.java to { putExtra("metadata", metadata) },
            ResetPasswordActivity::class.java to { putExtra("metadata", metadata) },
            BundleActivity::class.java to { putExtra("bundleId", "b0000001") },
            DescriptionActivity::class.java to { putExtra("title", "Title").putExtra("description", "Description") },
            ScannerActivity::class.java to { putExtra("scanner", BarcodeScanner(intArrayOf(256), R.drawable.button_barcode_scan)) },
            ImageActivity::class.java to { putExtra("imageFile", image.path) },
            VideoActivity::class.java to { putExtra("imageUrl", "${server.applicationUrl}/video.mp4").putExtra("credentials", "admin" to "admin") },
            InkEditorActivity::class.java to { putExtra("editorTag", "ink").putExtra("actionMode", InkEditorActivity.ActionMode.MODE_INK) },
        )
        // The names of every activity the manifest declares.
        val declared = packageManager.getPackageInfo(application.packageName, PackageManager.GET_ACTIVITIES).activities!!.map { it.name }
        // Pins the manifest to 15 activities: adding or removing one fails here until the count,
        // and the extras map if the screen needs data, are updated.
        assertEquals(15, declared.size)
        for (name in declared) {
            // Throws, failing the test, if a declared name is not an Activity subclass.
            val type = Class.forName(name).asSubclass(Activity::class.java)
            // setup() drives the activity through create, start and resume, with the map's extras
            // applied to the intent first.
            val activity = Robolectric.buildActivity(type, Intent(application, type).apply { extras[type]?.invoke(this) }).setup().get()
            // The link handler has no view of its own: without a link it just closes.
            val opened = if (activity is AppLinksHandlerActivity) activity.isFinishing else activity.findViewById<ViewGroup>(android.R.id.content).childCount > 0
            // The activity's name is the failure message, so a failure shows which screen opened
            // empty.
            assertTrue(name, opened)
        }
    }
}
