package com.pelvonia.testing

import android.app.Application
import androidx.core.content.FileProvider
import com.pelvonia.synkron.model.ExprScript
import com.pelvonia.synkron.model.QueryScript
import com.pelvonia.synkron.sync.Reachability
import com.pelvonia.synkron.util.Keychain
import com.pelvonia.synkron.util.crashlytics.ApplicationLogger
import java.util.concurrent.TimeUnit
import org.junit.rules.ExternalResource
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import platformstub.PlatformServer

/**
 * The host's part under Robolectric: the device's key store, and the initialising calls that
 * HawkingApplication.onCreate makes outside tests (it skips them when Build.FINGERPRINT says Robolectric).
 */
object HawkingHost {
    fun start(application: Application) {
        AndroidKeyStoreProvider.install()
        ApplicationLogger.initialize { println(it) }
        ExprScript.initialize(application)
        QueryScript.initialize(application)
        Reachability.initialize(application)
        Keychain.initialize(application)
        // FileProvider keeps its roots in a static cache, which outlives each test's own storage directories.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        // A device has been up for a while: the clicks' throttling compares against boot time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }
}

/** A fresh server stand-in on a free port of 127.0.0.1 for each test. */
class ServerRule : ExternalResource() {
    lateinit var server: PlatformServer
        private set

    val applicationUrl: String get() = server.applicationUrl()

    override fun before() {
        server = PlatformServer.start(0)
    }

    override fun after() {
        server.stop()
    }
}

/**
 * Runs the paused main looper, its clock going with real time, until [condition] holds: OkHttp
 * answers on its own threads and posts back to the main thread.
 */
fun waitUntil(seconds: Long = 20, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        Thread.sleep(20)
    }
}
