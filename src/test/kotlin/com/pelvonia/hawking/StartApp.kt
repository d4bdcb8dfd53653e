package com.pelvonia.hawking

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.testing.HawkingHost
import com.pelvonia.testing.waitUntil
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import platformstub.PlatformServer

/**
 * Starts the app under Robolectric, its host here: `mvn -B -ntp test -Dtest=StartApp [-Dserver=<application URL>]`.
 * Opens the manifest's launcher activity, types the application URL of the server stand-in (a running one given by
 * -Dserver, else one started here), signs in as admin and prints the bundle list's texts and a PNG of its window.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val application get() = RuntimeEnvironment.getApplication()

    @Test
    fun start() {
        HawkingHost.start(application)
        val server = if (System.getProperty("server") == null) PlatformServer.start(0) else null
        try {
            val launcher = open(application.packageManager.getLaunchIntentForPackage(application.packageName)!!)
            type(launcher, R.id.etApplicationUrl to (System.getProperty("server") ?: server!!.applicationUrl()))
            tap(launcher, R.id.btnStartApplication)
            val loginIntent = next()
            val login = open(loginIntent)
            type(login, R.id.etUsername to "admin", R.id.etPassword to "admin")
            tap(login, R.id.btnLogin)
            waitUntil { login.isFinishing }
            shadowOf(launcher).receiveResult(loginIntent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
            val bundles = open(next())
            waitUntil { bundles.findViewById<RecyclerView>(R.id.rvBundles).childCount > 0 }
            show(bundles)
        } finally {
            server?.stop()
        }
    }

    /** Creates the activity an intent names, as the system would. */
    private fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()

    private fun next(): Intent {
        var intent: Intent? = null
        waitUntil { shadowOf(application).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    private fun type(activity: Activity, vararg fields: Pair<Int, String>) = fields.forEach { (id, text) -> activity.findViewById<EditText>(id).setText(text) }

    /** A LoadingButton takes its clicks on its label. */
    private fun tap(activity: Activity, id: Int) = activity.findViewById<View>(id).findViewById<View>(R.id.tvLoadingButtonLabel).performClick()

    private fun show(activity: Activity) {
        println("Screen: ${activity.javaClass.simpleName}")
        fun texts(view: View) {
            if (view is TextView && view.isShown && view.text.isNotBlank()) println("  ${view.text}")
            if (view is ViewGroup) (0 until view.childCount).forEach { texts(view.getChildAt(it)) }
        }
        val window = activity.window.decorView
        texts(window)
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        val png = File(System.getProperty("build.dir") ?: "target", "start-app.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Window: $png")
    }
}
