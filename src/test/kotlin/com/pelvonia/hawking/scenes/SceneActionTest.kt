/*
 * Drives the bundle's scene buttons under Robolectric against the server from ServerRule, checking
 * both which scene is visible and what the server holds afterwards. Each test opens the bundle
 * with ScenesHost.openBundle and keeps the root scene, then taps buttons and cells, using
 * waitUntil for results that arrive later: a changed record hash, a spooled print job or a record
 * count. The PrintingWebView and PrintSpooler shadows capture printing, so the printed page text
 * can be inspected. The second test follows the paths that must leave data as it was: a refused
 * save, a discarded form and a cancelled delete.
 */
package com.pelvonia.hawking.scenes

import android.app.AlertDialog
import com.pelvonia.hawking.R
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.views.ConfirmBar
import com.pelvonia.testing.HawkingHost
import com.pelvonia.testing.PrintSpooler
import com.pelvonia.testing.PrintingWebView
import com.pelvonia.testing.ScenesHost
import com.pelvonia.testing.ServerRule
import com.pelvonia.testing.ServerSession
import com.pelvonia.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PrintingWebView::class, PrintSpooler::class])
class SceneActionTest {
    /**
     * As a JUnit rule, the server is set up before each test and torn down after it.
     */
    @get:Rule
    val server = ServerRule()

    /**
     * Runs before every test, so each one starts from a freshly started host on the Robolectric
     * application.
     */
    @Before
    fun setUp() = HawkingHost.start(RuntimeEnvironment.getApplication())

    @Test
    fun runsUpdatePrintInsertAndDeleteButtonsWithSelfReplaceAndDismissTransitions() {
        val activity = ScenesHost.openBundle(server)
        val root = activity.visibleScene
        val bob = ServerSession(server, "t0000001")
        // The hash is read before Touch so the wait below can tell when the server has stored the
        // update.
        val hash = bob.records(TITLE, "Call Globex").single().getString("hash")
        ScenesHost.tapCell(activity, "Call Globex")
        val view = activity.visibleScene as FieldRecordScene

        ScenesHost.tapSceneButton(activity, "Touch")
        waitUntil { bob.records(TITLE, "Call Globex").single().getString("hash") != hash }
        // The === check is on identity: the very same FieldRecordScene object is still shown, not
        // a fresh scene.
        assertTrue(activity.visibleScene === view)

        // Clearing first means the wait below can only be satisfied by the job this Print tap
        // produces.
        PrintSpooler.jobs.clear()
        ScenesHost.tapSceneButton(activity, "Print")
        waitUntil { PrintSpooler.jobs.isNotEmpty() }
        assertTrue(PrintSpooler.pages.last().let { "<header>Item</header>" in it && "Call Globex" in it })
        // Printing also leaves a record with the same title, found through a second session under
        // LOG_ITEM_TITLE; use closes that session once the wait ends.
        ServerSession(server, "t0000003").use { logs -> waitUntil { logs.records(LOG_ITEM_TITLE, "Call Globex").isNotEmpty() } }
        assertTrue(activity.visibleScene === view)

        ScenesHost.tapSceneButton(activity, "Edit")
        ScenesHost.scanInto(activity, "Code", "D-004")
        // Insert copy saves the edited values as a new record and dismisses the scene, rather than
        // changing the record that was opened.
        ScenesHost.tapSceneButton(activity, "Insert copy")
        waitUntil { activity.visibleScene === root }
        waitUntil { bob.records(TITLE, "Call Globex").size == 2 }
        // The copy carries D-004 while the original keeps C-003, which shows the source record was
        // not changed.
        assertEquals(setOf("C-003", "D-004"), bob.records(TITLE, "Call Globex").map { ServerSession.text(it, "c0000002") }.toSet())

        ScenesHost.tapCell(activity, "Fix door")
        ScenesHost.tapSceneButton(activity, "Delete")
        // The positive button confirms the delete; without it the record would stay.
        ScenesHost.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE))
        waitUntil { activity.visibleScene === root }
        waitUntil { bob.records(TITLE, "Fix door").isEmpty() }
        // The root's local list must drop the title too, not only the server.
        assertTrue("Fix door" !in ScenesHost.localTitles(root))
        // This session was not opened with use, so it is closed by hand.
        bob.close()
    }

    @Test
    fun keepsTheDataWhenValuesAreInvalidAFormIsDiscardedOrADeleteIsCancelled() {
        val activity = ScenesHost.openBundle(server)
        val root = activity.visibleScene
        ScenesHost.tapSceneButton(activity, "New")
        val form = activity.visibleScene
        ScenesHost.type(activity, "Title", "Buy rice")
        // A Save with only Title filled in leaves the form visible, so the scene did not dismiss.
        ScenesHost.tapSceneButton(activity, "Save")
        assertTrue(activity.visibleScene === form)
        // Back on an edited form shows the confirm bar instead of leaving the scene.
        activity.onBackPressed()
        val confirmBar = activity.findViewById<ConfirmBar>(R.id.confirmBar)
        assertTrue(confirmBar.isVisible() && activity.visibleScene === form)
        // The primary button discards the form and returns to the root.
        ScenesHost.click(confirmBar.findViewById(R.id.btnPrimary))
        assertTrue(activity.visibleScene === root)
        // The list keeps its three records in their original order, so the discarded form added
        // nothing.
        assertEquals(listOf("Fix door", "Buy milk", "Call Globex"), ScenesHost.localTitles(root))

        // Child 1 of the swiped cell's actions is the delete action.
        val delete = ScenesHost.swipe(activity, "Fix door").getChildAt(1)
        ScenesHost.click(delete)
        ScenesHost.click(delete)
        // The negative button cancels the delete, so the record must still be listed.
        ScenesHost.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE))
        assertTrue("Fix door" in ScenesHost.localTitles(root))
    }

    /**
     * Column keys passed to ServerSession.records to find records by title.
     */
    companion object {
        const val TITLE = "c0000001"
        const val LOG_ITEM_TITLE = "c0000051"
    }
}
