/*
 * Tests the box collection scene at the bundle's root: its records and layout, paging, swipe
 * actions, sorting and searching, against the records of the server from ServerRule. Two helpers
 * read the visible scene's rvBoxCollection: list finds the RecyclerView, and titles takes the
 * first text of each attached child, so it sees only the cells that are laid out. Tests that
 * change data check both the list and, through ServerSession, what the server holds. Each test
 * reopens the bundle, so the list starts from the three records Buy milk, Fix door and Call
 * Globex.
 */
package com.pelvonia.hawking.scenes.collection

import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.hawking.R
import com.pelvonia.hawking.activities.BundleActivity
import com.pelvonia.hawking.dialogs.sortDialog.SortDialog
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.testing.HawkingHost
import com.pelvonia.testing.ScenesHost
import com.pelvonia.testing.ServerRule
import com.pelvonia.testing.ServerSession
import com.pelvonia.testing.waitUntil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class CollectionSceneTest {
    @get:Rule
    val server = ServerRule()

    @Before
    fun setUp() = HawkingHost.start(RuntimeEnvironment.getApplication())

    /**
     * requireView throws if the visible scene has no view yet, so this is called only once a scene
     * is shown.
     */
    private fun list(activity: BundleActivity): RecyclerView = activity.visibleScene.requireView().findViewById(R.id.rvBoxCollection)

    private fun titles(activity: BundleActivity): List<String> {
        val list = list(activity)
        // childCount counts attached views, not adapter items, so titles lists only the cells
        // currently on screen; first() throws for a cell with no text.
        return (0 until list.childCount).map { ScenesHost.texts(list.getChildAt(it)).first() }
    }

    @Test
    fun opensTheBundlesRootSceneWithItsRecords() {
        val activity = ScenesHost.openBundle(server)
        assertTrue(activity.visibleScene is BoxCollectionScene)
        waitUntil { ScenesHost.texts(list(activity)).containsAll(listOf("Buy milk", "Fix door", "Call Globex")) }
        assertEquals("Items", activity.findViewById<TextView>(R.id.tvSceneTitle).text.toString())
        assertEquals("Items", activity.findViewById<TextView>(R.id.tvSceneSubTitle).text.toString())
        // The vertical bar with the scene's title and buttons keeps the screen's height while the confirm bar is hidden.
        assertEquals(activity.findViewById<View>(R.id.clBundleRoot).height, activity.findViewById<View>(R.id.rlBundleToolbar).height)
        // The bundle's background image covers the screen; the two shades keep to its top and bottom edges.
        val background = activity.findViewById<ImageView>(R.id.ivBundleBackground)
        waitUntil { background.drawable is BitmapDrawable }
        // Mapping the drawable's bounds through imageMatrix gives the rectangle the image occupies
        // in view coordinates.
        val drawn = RectF(background.drawable.bounds).also { background.imageMatrix.mapRect(it) }
        // The drawn image must contain the whole view, so it is scaled to fill it rather than fit
        // inside it.
        assertTrue(drawn.contains(0f, 0f, background.width.toFloat(), background.height.toFloat()))
        // Halving the height is the test: in an 800px tall view the top shade must end above 400
        // and the bottom one must start below it.
        assertTrue(activity.findViewById<View>(R.id.ivBundleGradient).bottom < background.height / 2)
        assertTrue(activity.findViewById<View>(R.id.ivBundleGradientBottom).top > background.height / 2)
    }

    @Test
    fun pagesTheListAndOpensRecordsFromTheBoxScene() {
        // The format gives ids of "r" and 26 digits, from 1000 to 1109, and titles from Extra 000
        // to Extra 109; use closes the session before the bundle opens.
        ServerSession(server, "t0000001").use { bob ->
            repeat(110) { bob.insert("r%026d".format(1000 + it), JSONObject().put(TITLE, ServerSession.text("Extra %03d".format(it)))) }
        }
        val activity = ScenesHost.openBundle(server)
        val list = list(activity)
        // Only the first page of 100 items is loaded at first, although 113 records exist.
        waitUntil { list.adapter?.itemCount == 100 }
        // Scrolling to the last loaded position makes the list load the next page.
        list.scrollToPosition(99)
        // 113 is the 3 seeded records plus the 110 inserted ones.
        waitUntil { list.adapter!!.itemCount == 113 }

        ScenesHost.tapSceneButton(activity, "Gallery")
        // Gallery opens another box scene, so list() now reads that scene's RecyclerView, which
        // lays its cells out in a grid.
        assertTrue(list(activity).layoutManager is GridLayoutManager)
        ScenesHost.tapCell(activity, "Fix door")
        // B-002 is the code shown for Fix door, which proves the record opened from the grid is
        // the tapped one.
        assertTrue(ScenesHost.texts((activity.visibleScene as FieldRecordScene).requireView()).contains("B-002"))
    }

    @Test
    fun swipesACellToEditOrDeleteItsRecord() {
        val activity = ScenesHost.openBundle(server)
        val root = activity.visibleScene
        // Child 0 of the swiped cell's actions is the edit action.
        ScenesHost.swipe(activity, "Fix door").getChildAt(0).let { ScenesHost.click(it) }
        waitUntil { activity.visibleScene is FieldRecordScene }
        assertTrue(ScenesHost.texts(activity.visibleScene.requireView()).contains("Fix door"))
        activity.onBackPressed()
        assertTrue(activity.visibleScene === root)

        val delete = ScenesHost.swipe(activity, "Fix door").getChildAt(1)
        ScenesHost.click(delete)
        ScenesHost.click(delete)
        // The positive button confirms the delete in the alert opened by the delete action.
        ScenesHost.click(ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE))
        waitUntil { "Fix door" !in ScenesHost.texts(list(activity)) }
        // The record must also be gone from the server, not only from the list.
        ServerSession(server, "t0000001").use { bob -> waitUntil { bob.records(TITLE, "Fix door").isEmpty() } }
    }

    @Test
    fun sortsAndSearchesTheCollection() {
        val activity = ScenesHost.openBundle(server)
        waitUntil { titles(activity).size == 3 }
        // The order before any sort is the one the root lists by default.
        assertEquals(listOf("Fix door", "Buy milk", "Call Globex"), titles(activity))

        ScenesHost.click(activity.findViewById(R.id.btnSort))
        // The SortDialog is a child fragment of the visible scene; single() fails if it is missing
        // or open twice.
        val dialog = activity.visibleScene.childFragmentManager.fragments.filterIsInstance<SortDialog>().single()
        val rows = dialog.requireView().findViewById<RecyclerView>(R.id.rvSortAttributes)
        // btnAsc in the Title row sorts by title ascending, which gives the alphabetical order
        // awaited next.
        ScenesHost.click(ScenesHost.cell(rows, "Title")!!.findViewById(R.id.btnAsc))
        waitUntil { titles(activity) == listOf("Buy milk", "Call Globex", "Fix door") }

        ScenesHost.click(activity.findViewById(R.id.btnSearch))
        val field = activity.visibleScene.requireView().findViewById<EditText>(R.id.etSearchTextField)
        field.setText("door")
        // IME_ACTION_SEARCH submits the text as the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { titles(activity) == listOf("Fix door") }
        // A term on a column that is no searchable index (here named by its name, not its id) matches no record.
        field.setText("\$Title:\"door\"")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { titles(activity).isEmpty() }
        // Cancelling the search brings back all three records.
        ScenesHost.click(activity.visibleScene.requireView().findViewById<View>(R.id.tvSearchCancel))
        waitUntil { titles(activity).size == 3 }
    }

    companion object {
        const val TITLE = "c0000001"
    }
}
