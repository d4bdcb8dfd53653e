package com.pelvonia.testing

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.hawking.HawkingApplication
import com.pelvonia.hawking.R
import com.pelvonia.hawking.activities.ApplicationSelectorActivity
import com.pelvonia.hawking.activities.BundlesActivity
import com.pelvonia.hawking.application.ApplicationCredential
import com.pelvonia.hawking.application.ApplicationManager
import com.pelvonia.hawking.util.storage.FileJSONPropertiesStorage
import com.pelvonia.hawking.util.storage.SecureJSONPropertiesStorage
import com.pelvonia.hawking.views.LoadingButton
import com.pelvonia.synkron.util.Either
import java.io.File
import java.net.URL
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import org.apache.commons.io.FileUtils
import org.junit.Assert.assertEquals
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import platformstub.PlatformServer

/** The launcher's and the application screens' jobs, step by step as the user takes them. */
object AppHost {
    private val application get() = RuntimeEnvironment.getApplication()

    /** Opens the launcher, types [url] and taps its start button. */
    fun launch(url: String): ApplicationSelectorActivity =
        Robolectric.buildActivity(ApplicationSelectorActivity::class.java).setup().get().also { enter(it, R.id.btnStartApplication, R.id.etApplicationUrl to url) }

    /** Signs in as [user] (whose password is his name) with the credential in the URL; returns the bundle list. */
    fun signIn(server: String, user: String = "admin"): BundlesActivity {
        launch(server.replace("http://", "http://$user:$user@"))
        return next(BundlesActivity::class.java)
    }

    /**
     * The activity the app started next, which must be a [type], created as the system would. The system's
     * permission screens, which these jobs leave unanswered, are passed over.
     */
    fun <T : Activity> next(type: Class<T>): T {
        var intent: Intent? = null
        waitUntil {
            shadowOf(application).nextStartedActivity?.takeIf { it.action != "android.content.pm.action.REQUEST_PERMISSIONS" }?.also { intent = it } != null
        }
        assertEquals(intent.toString(), type.name, intent!!.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** A tap, past the clicks' throttling window; on a LoadingButton, on its label. */
    fun tap(view: View) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        (if (view is LoadingButton) view.findViewById(R.id.tvLoadingButtonLabel) else view).performClick()
        ShadowLooper.idleMainLooper()
    }

    /** Types each text into the field of [activity] with that id, then taps [button]. */
    fun enter(activity: Activity, button: Int, vararg fields: Pair<Int, String>) {
        fields.forEach { (id, text) -> activity.findViewById<EditText>(id).setText(text) }
        tap(activity.findViewById(button))
    }

    /** The alert the app shows next: returns its message after pressing its [button]. */
    fun answer(button: Int = AlertDialog.BUTTON_POSITIVE): String {
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val message = shadowOf(dialog).message?.toString().orEmpty().ifEmpty { shadowOf(dialog).title.toString() }
        dialog.getButton(button).performClick()
        ShadowLooper.idleMainLooper()
        return message
    }

    /** The rows of [list], every one laid out as on a tall screen. */
    fun rows(list: RecyclerView): List<View> {
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(10000, MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 10000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** The row of [list] that shows [text]. */
    fun row(list: RecyclerView, text: String): View = rows(list).first { showsText(it, text) }

    private fun showsText(view: View, text: String): Boolean =
        (view is TextView && view.text.toString() == text) || (view is ViewGroup && (0 until view.childCount).any { showsText(view.getChildAt(it), text) })

    /**
     * What an earlier run of the app leaves on the device once [user] signed in to the application at [url]:
     * the application, its credential and the choice of it as the current one, in the app's own storage files.
     */
    fun storeSignedInApplication(url: String, user: String = "admin") {
        val authStorage = SecureJSONPropertiesStorage(application)
        val manager = ApplicationManager(application, FileJSONPropertiesStorage(File(application.filesDir, "metadata_storage")), authStorage)
        var stored = false
        ApplicationManager.applicationMetadataFromUrl(URL(url), application, authStorage) { found ->
            val metadata = (found as Either.Right).right
            metadata.authenticate(user, user) { authenticated ->
                val credential = (authenticated as Either.Right).right.let { ApplicationCredential(it.first, it.second) }
                manager.addApplication(metadata, credential) {
                    metadata.setCredential(credential)
                    manager.currentApplicationMetadata = metadata
                    stored = true
                }
            }
        }
        waitUntil { stored }
    }

    /** The restore that HawkingApplication.onCreate runs at start outside tests (it skips it under Robolectric). */
    fun restoreLastApplication() {
        val container = HawkingApplication.instance.applicationContainer
        val metadata = container.applicationManager.currentApplicationMetadata ?: return
        val credential = metadata.credential()
        if (credential != null && metadata.containsAllowedBundleIds(credential.user)) {
            container.startApplication(applicationMetadata = metadata, applicationMetadataUpdated = false, credential = credential)
        }
    }
}

/** A second application, "Other", on a server stand-in of its own: the stand-in's data under another id and title. */
class OtherServerRule : ExternalResource() {
    private val data = Files.createTempDirectory("other-application").toFile()
    private lateinit var server: PlatformServer

    val applicationUrl: String get() = server.applicationUrl()

    override fun before() {
        FileUtils.copyDirectory(File("stubs/server/data"), data)
        val application = File(data, "application.json")
        application.writeText(application.readText().replace("pstubapplication00000000001", "pstubapplication00000000002").replace("\"title\":\"Stub\"", "\"title\":\"Other\""))
        server = PlatformServer.start(0, data.toPath())
    }

    override fun after() {
        server.stop()
        FileUtils.deleteQuietly(data)
    }
}
