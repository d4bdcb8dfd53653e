/*
 * Drives the collection scene's search bar through its saved queries and their sub-query editors,
 * against the rule's server. Each test first sets bundle and list. It then uses expand to open a
 * saved query's row, sub to find an editor by its label, the picker helpers to answer date and
 * time dialogs, and search to run the query and read the listed titles. The tests cover searching
 * with each kind of sub-query, resetting default-to-now editors through a notification, and
 * binding two view holders to the same query.
 */
package com.pelvonia.hawking.queries

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import android.widget.TimePicker
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.hawking.R
import com.pelvonia.hawking.activities.BundleActivity
import com.pelvonia.hawking.fragments.scanner.ScanResult
import com.pelvonia.hawking.model.CollectionSceneDef
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.hawking.views.SUB_QUERY_PREPARE_FOR_REUSE
import com.pelvonia.hawking.views.searchBar.SearchBarQueryAdapter
import com.pelvonia.hawking.views.searchBar.SearchBarQueryViewHolder
import com.pelvonia.synkron.util.Notification
import com.pelvonia.synkron.util.NotificationCenter
import com.pelvonia.testing.FieldsHost
import com.pelvonia.testing.FieldsHost.click
import com.pelvonia.testing.FieldsHost.picker
import com.pelvonia.testing.FieldsHost.tapRow
import com.pelvonia.testing.HawkingHost
import com.pelvonia.testing.ScenesHost
import com.pelvonia.testing.ServerRule
import com.pelvonia.testing.waitUntil
import java.text.DateFormat
import java.time.Instant
import java.util.Calendar
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubQueriesTest {
    @get:Rule
    val server = ServerRule()

    @Before
    fun setUp() = HawkingHost.start(RuntimeEnvironment.getApplication())

    /**
     * Set at the start of each test and read by the helpers below, so calling a helper earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var bundle: BundleActivity
    private lateinit var list: Scene

    /** The saved query [name] of the search bar, expanded to show its sub-query editors. */
    private fun expand(name: String): View {
        val queries = list.requireView().findViewById<RecyclerView>(R.id.rvPreDefined)
        // After a search the bar shows the query's name; tapping it brings the saved queries back.
        if (queries.visibility != View.VISIBLE) click(list.requireView().findViewById(R.id.llQueries))
        // The row position comes from the scene's query definitions, by name. An unknown name
        // gives -1, and the holder lookup then fails on the !!.
        val position = (list.sceneDef as CollectionSceneDef).queryDefs.indexOfFirst { it.name == name }
        // Scrolls the row to the top and idles so its holder is laid out and can be found by
        // adapter position.
        fun row(): View {
            (queries.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
            FieldsHost.idle()
            return queries.findViewHolderForAdapterPosition(position)!!.itemView
        }
        // The tap expands the row. The row is fetched again afterwards instead of reusing the view
        // found before the tap.
        click(row().findViewById(R.id.llQueryDescription))
        return row()
    }

    /** The editor of the sub-query labelled [label] in [query]. */
    private fun sub(query: View, label: String): ViewGroup = query.findViewById<ViewGroup>(R.id.llSubQueries).children
        .first { it.findViewById<TextView>(R.id.tvSubQueryLabel)?.text == label }.findViewById(R.id.llSubQueryContent)

    /**
     * DatePicker months are zero-based, the same as Calendar.MONTH, so callers pass them
     * unchanged.
     */
    private fun datePicker(y: Int, m: Int, d: Int) = pickIn { it.findViewById<DatePicker>(R.id.picker).updateDate(y, m, d) }
    private fun timePicker(h: Int, m: Int) = pickIn { it.findViewById<TimePicker>(R.id.picker).apply { hour = h; minute = m } }
    private fun pickIn(set: (android.app.Dialog) -> Unit) {
        // Takes the newest dialog as the last DialogFragment in the scene's child fragment
        // manager, so a picker must have been opened just before this call.
        val dialog = list.childFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog!!
        set(dialog)
        // The value set on the picker only counts once tvPositive is tapped.
        click(dialog.findViewById(R.id.tvPositive))
    }

    private fun search(query: View): List<String> {
        click(query.findViewById(R.id.btnQuerySearch))
        // Returns the titles listed locally after the search button tap.
        return ScenesHost.localTitles(list)
    }

    @Test
    fun searchesWithEachSubQueryKindOfTheScenesSavedQueries() {
        bundle = FieldsHost.openItemsBundle(server)
        list = FieldsHost.topScene(bundle)
        // Waits for all three records to be listed before opening the search bar.
        waitUntil { ScenesHost.localTitles(list).size == 3 }
        click(bundle.findViewById(R.id.btnSearch))

        // Text: a text, a scanned code and a choice.
        val text = expand("Text")
        (sub(text, "Title").getChildAt(0) as EditText).setText("milk")
        // Tapping the code editor starts a scan. The result below answers it with the request's
        // own actionName, as ScannerActivity would.
        click(sub(text, "Code").getChildAt(0))
        val scan = shadowOf(bundle).nextStartedActivity
        shadowOf(bundle).receiveResult(scan, Activity.RESULT_OK,
            Intent().putExtra("scanResult", ScanResult("A-001", "A-001", "A-001")).putExtra("actionName", scan.getStringExtra("actionName")))
        click(sub(text, "Category").getChildAt(0))
        tapRow(picker(bundle), "A")
        // (The unknown kind adds its name as a word, so this saved query matches no record here.)
        search(text)
        // Each sub-query becomes one term of the query string, in the order of its editor, with
        // the unknown kind last as a bare word.
        assertEquals("\$c0000001:\"milk\" \$c0000002=\"A-001\" \$c0000018=\"A\" other", list.collectionContext.query!!.stringRepresentation)

        // Numbers: a reversed range is refused; then a bound, a range, a choice, a band and a yes/no.
        val numbers = expand("Numbers")
        val range = sub(numbers, "Amount range")
        range.findViewById<EditText>(R.id.etNumberMin).setText("5")
        range.findViewById<EditText>(R.id.etNumberMax).setText("1")
        // A minimum of 5 above a maximum of 1 makes the search fail with a dialog instead of
        // listing results.
        search(numbers)
        assertTrue(FieldsHost.latestDialogTexts().contains(bundle.getString(R.string.search_failed_to_search)))
        // Swapping the bounds makes the range valid before the other editors are set.
        range.findViewById<EditText>(R.id.etNumberMin).setText("1")
        range.findViewById<EditText>(R.id.etNumberMax).setText("5")
        (sub(numbers, "Amount at least").getChildAt(0) as EditText).setText("2")
        click(sub(numbers, "Amount is").getChildAt(0))
        tapRow(picker(bundle), "5")
        click(sub(numbers, "Amount band").getChildAt(0))
        tapRow(picker(bundle), "0 - 10")
        // All five conditions together leave one record.
        assertEquals(listOf("Call Globex"), search(numbers))
        // A cleared choice drops out of the query.
        click(sub(numbers, "Amount is").getChildAt(0))
        // tvClear empties the choice in the picker that the tap above opened.
        click(picker(bundle).requireView().findViewById(R.id.tvClear))
        click(sub(numbers, "Done").findViewById(R.id.rbOff))
        assertEquals(listOf("Buy milk"), search(numbers))

        // Dates and times, ranges with one end, and the signed-in user by default.
        val dates = expand("Dates")
        // Calendar.getInstance uses the default time zone, so the pickers below receive the
        // instant's local year, month, day, hour and minute.
        val due = Calendar.getInstance().apply { time = Date.from(Instant.parse("2024-05-02T09:00:00Z")) }
        click(sub(dates, "Day").getChildAt(0)); datePicker(2024, 4, 2)
        // Only the start of the range is set, leaving the other end open.
        click(sub(dates, "Days").findViewById(R.id.clRangeStart)); datePicker(2024, 4, 1)
        click(sub(dates, "Due").findViewById(R.id.ibDatePickerTrigger)); datePicker(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH))
        click(sub(dates, "Due").findViewById(R.id.ibTimePickerTrigger)); timePicker(due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE))
        // Only the upper date bound of this range is set.
        click(sub(dates, "Due between").findViewById(R.id.ibDateMaxPickerTrigger)); datePicker(2024, 4, 3)
        click(sub(dates, "At").getChildAt(0)); timePicker(9, 0)
        // Only the start time of this range is set.
        click(sub(dates, "At between").findViewById(R.id.clRangeStart)); timePicker(8, 0)
        // With every Dates editor set, one record matches.
        assertEquals(listOf("Buy milk"), search(dates))
    }

    @Test
    fun resetsADefaultToNowSubQueryToTheTimeOfTheReset() {
        bundle = FieldsHost.openItemsBundle(server)
        list = FieldsHost.topScene(bundle)
        click(bundle.findViewById(R.id.btnSearch))
        val dates = expand("Dates")
        val due = sub(dates, "Due").findViewById<TextView>(R.id.tvTimeLabel)
        val at = sub(dates, "At").findViewById<TextView>(R.id.tvDateLabel)
        val shown = due.text.toString()
        // Both labels are captured before the wait below. The wait polls every 100 ms, so it can
        // last up to about a minute when the test starts early in a minute.
        val atShown = at.text.toString()
        // "Now" is shown to the minute, so the reset has to come in a later minute.
        while (DateFormat.getTimeInstance(DateFormat.SHORT).format(Date()) == shown) Thread.sleep(100)
        // The search bar posts this when its hide transition ends; this host's window runs no
        // layout transitions.
        NotificationCenter.defaultCenter.postNotification(Notification.Name.SUB_QUERY_PREPARE_FOR_REUSE, null)
        // After the notification, both labels must differ from what they showed in the earlier
        // minute.
        assertNotEquals(shown, due.text.toString())
        assertNotEquals(atShown, at.text.toString())
    }

    @Test
    fun showsTheSubQueryEditorsInEachHolderBoundToTheSameQuery() {
        bundle = FieldsHost.openItemsBundle(server)
        list = FieldsHost.topScene(bundle)
        click(bundle.findViewById(R.id.btnSearch))
        val queries = list.requireView().findViewById<RecyclerView>(R.id.rvPreDefined)
        val adapter = queries.adapter as SearchBarQueryAdapter
        // The holder the RecyclerView itself laid out at position 0.
        val first = queries.findViewHolderForAdapterPosition(0) as SearchBarQueryViewHolder
        // A second holder of view type 0, created and bound to position 0 through the adapter
        // directly, so two holders show the same query at once.
        val second = adapter.createViewHolder(queries, 0).also { adapter.bindViewHolder(it, 0) }
        // Children without a tvSubQueryLabel are skipped, so only labelled editors are listed.
        fun labels(holder: RecyclerView.ViewHolder) = holder.itemView.findViewById<ViewGroup>(R.id.llSubQueries).children
            .mapNotNull { it.findViewById<TextView>(R.id.tvSubQueryLabel)?.text?.toString() }.toList()
        assertEquals(listOf("Title", "Code", "Category", "Other"), labels(second))
        // The first holder is bound again after the second. Whichever holder was bound last, each
        // must list the same four labels.
        adapter.bindViewHolder(first, 0)
        assertEquals(listOf("Title", "Code", "Category", "Other"), labels(first))
    }
}
