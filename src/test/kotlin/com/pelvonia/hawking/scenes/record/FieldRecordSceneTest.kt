/*
 * Tests the field record scene: it shows a record's values, copies a value after a long press,
 * edits and creates records, and resolves a sync conflict and a server error from the record's
 * alert banner. The first test goes from the root to a record, then Edit and Update, and
 * separately uses New and Save. It checks the root's local titles after each step and the server
 * at the end. The second test pauses the synchronizer so that a server change and a local change
 * overlap, then resumes and resolves the conflict banner. It then saves a code another record
 * already holds and resolves the resulting error banner, checking that the server keeps A-001.
 */
package com.pelvonia.hawking.scenes.record

import android.content.ClipboardManager
import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.pelvonia.hawking.HawkingApplication
import com.pelvonia.hawking.R
import com.pelvonia.hawking.fragments.BottomSheet
import com.pelvonia.testing.HawkingHost
import com.pelvonia.testing.ScenesHost
import com.pelvonia.testing.ServerRule
import com.pelvonia.testing.ServerSession
import com.pelvonia.testing.waitUntil
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class FieldRecordSceneTest {
    @get:Rule
    val server = ServerRule()

    @Before
    fun setUp() = HawkingHost.start(RuntimeEnvironment.getApplication())

    @Test
    fun viewsEditsAndCreatesRecordsSavedLocallyAndOnTheServer() {
        val activity = ScenesHost.openBundle(server)
        val root = activity.visibleScene
        ScenesHost.tapCell(activity, "Buy milk")
        // The cast fails if tapping the cell opened any other kind of scene.
        val view = activity.visibleScene as FieldRecordScene
        assertTrue(ScenesHost.texts(view.requireView()).containsAll(listOf("Buy milk", "A-001")))
        // A label that lies beside its value gets no shade.
        val title = ScenesHost.fieldRow(activity, "Title")
        assertEquals(View.GONE, title.findViewById<View>(R.id.ivGradient).visibility)
        // A long press offers the value to copy; the copy is told in a Snackbar that can be read on its ground.
        title.findViewById<View>(R.id.llFieldContent).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        // Advancing the main looper by 600 ms lets the held press turn into a long press.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        // The long press opens a BottomSheet under the tag "bottomSheet", and one of its entries
        // is the value itself.
        val sheet = activity.supportFragmentManager.findFragmentByTag("bottomSheet") as BottomSheet
        ScenesHost.click(ScenesHost.views(sheet.requireView().findViewById(R.id.bottomSheetContainer), TextView::class.java).single { it.text.toString() == "Buy milk" })
        // The first item of the primary clip must hold the copied value.
        assertEquals("Buy milk", activity.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())
        // A Snackbar left by an earlier test in this JVM is dismissed first, so the message may come a little later.
        fun message() = ScenesHost.views(activity.window.decorView, TextView::class.java).singleOrNull { it.text.toString() == activity.getString(R.string.copied) }
        waitUntil { message() != null }
        val message = message()!!
        // The Snackbar's ground is the colour of the GradientDrawable behind the message's
        // grandparent view.
        val ground = ((message.parent.parent as View).background as GradientDrawable).color!!.defaultColor
        // calculateContrast returns a ratio from 1 to 21; 4.5 is the WCAG AA minimum for normal
        // text.
        assertTrue(ColorUtils.calculateContrast(message.currentTextColor, ground) >= 4.5)

        ScenesHost.tapSceneButton(activity, "Edit")
        // Edit replaces the viewing scene: a FieldRecordScene is visible, but the instance that
        // showed the record is no longer added.
        assertTrue(activity.visibleScene is FieldRecordScene && !view.isAdded)
        ScenesHost.type(activity, "Title", "Buy oat milk")
        ScenesHost.tapSceneButton(activity, "Update")
        waitUntil { activity.visibleScene === root }
        // Update dismisses to the root, whose local list already carries the new title.
        assertTrue(ScenesHost.localTitles(root).contains("Buy oat milk"))

        ScenesHost.tapSceneButton(activity, "New")
        ScenesHost.type(activity, "Title", "Paint fence")
        ScenesHost.scanInto(activity, "Code", "E-005")
        ScenesHost.tapSceneButton(activity, "Save")
        waitUntil { activity.visibleScene === root }
        assertTrue(ScenesHost.localTitles(root).contains("Paint fence"))

        // use closes the session after the checks, whether or not they pass.
        ServerSession(server, "t0000001").use { bob ->
            waitUntil { bob.records(TITLE, "Buy oat milk").isNotEmpty() && bob.records(TITLE, "Paint fence").isNotEmpty() }
            // The value scanned into Code reaches the server under the CODE key.
            assertEquals("E-005", ServerSession.text(bob.records(TITLE, "Paint fence").single(), CODE))
        }
    }

    @Test
    fun resolvesAConflictAndARecordErrorFromTheRecordsBanner() {
        val activity = ScenesHost.openBundle(server)
        // The container gives access to the synchronizer and to the resume call used below.
        val container = HawkingApplication.instance.applicationContainer
        ScenesHost.tapCell(activity, "Buy milk")
        val banner = activity.visibleScene.requireView().findViewById<View>(R.id.llAlertMessageView)
        val bob = ServerSession(server, "t0000001")

        // Bob changes the record while this device's sync is paused, as in the background; then this device changes it too.
        container.context!!.synchronizerManager.pause()
        // The server's copy is read and retitled Buy soy milk while this device cannot sync.
        val milk = bob.records(TITLE, "Buy milk").single()
        bob.update(milk, milk.getJSONObject("values").put(TITLE, ServerSession.text("Buy soy milk")))
        // Touch makes a local change to the same record while sync is paused, which sets up the
        // conflict.
        ScenesHost.tapSceneButton(activity, "Touch")
        // Resuming restarts sync, which meets the server's newer copy and shows the conflict
        // status in the banner.
        container.onApplicationResumed()
        waitUntil { banner.isShown && activity.getString(R.string.record_status_conflict) in ScenesHost.texts(banner) }
        ScenesHost.click(banner)
        // Item 0 of the banner's dialog resolves the conflict; afterwards the server holds one
        // record still titled Buy milk, so the local version was kept.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        waitUntil { bob.records(TITLE, "Buy milk").size == 1 && !banner.isShown }

        // A code another record holds: the server refuses it with DUPLICATED_VALUES.
        ScenesHost.tapSceneButton(activity, "Edit")
        // B-002 is the code Fix door holds, so saving it here makes the server report duplicated
        // values.
        ScenesHost.scanInto(activity, "Code", "B-002")
        ScenesHost.tapSceneButton(activity, "Update")
        // Update closes the record scene, so the record is opened again to reach its banner.
        ScenesHost.tapCell(activity, "Buy milk")
        val errorBanner = activity.visibleScene.requireView().findViewById<View>(R.id.llAlertMessageView)
        // startsWith is used because the banner text may carry more after the error message.
        waitUntil { errorBanner.isShown && ScenesHost.texts(errorBanner).any { it.startsWith(activity.getString(R.string.record_error_duplicated_values)) } }
        ScenesHost.click(errorBanner)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        // Item 0 here turns the record back to its server value, so A-001 is shown again.
        waitUntil { !errorBanner.isShown && "A-001" in ScenesHost.texts(activity.visibleScene.requireView()) }
        // The server's value never changed to B-002.
        assertEquals("A-001", ServerSession.text(bob.records(TITLE, "Buy milk").single(), CODE))
        // This session was opened without use, so it is closed by hand.
        bob.close()
    }

    companion object {
        const val TITLE = "c0000001"
        const val CODE = "c0000002"
    }
}
