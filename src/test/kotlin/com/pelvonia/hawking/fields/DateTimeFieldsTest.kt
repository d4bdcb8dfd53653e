/*
 * Robolectric test that shows, picks, clears and saves a record's date-time, date, time and
 * duration fields. It reads the view scene's shown text under the default test locale. In the edit
 * scene it works each field's picker dialog, and after saving it compares the stored values. Date
 * and time pickers are dialog fragments found among the scene's child fragments, while the
 * duration picker is read as the latest dialog.
 */
package com.pelvonia.hawking.fields

import android.app.Dialog
import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import com.pelvonia.hawking.R
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.value.DateTimeValue
import com.pelvonia.synkron.model.value.DateValue
import com.pelvonia.synkron.model.value.NumberValue
import com.pelvonia.testing.FieldsHost
import com.pelvonia.testing.FieldsHost.click
import com.pelvonia.testing.FieldsHost.fieldView
import com.pelvonia.testing.FieldsHost.savedValue
import com.pelvonia.testing.FieldsHost.texts
import com.pelvonia.testing.HawkingHost
import com.pelvonia.testing.ServerRule
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DateTimeFieldsTest {
    @get:Rule
    val server = ServerRule()

    @Before
    fun setUp() = HawkingHost.start(RuntimeEnvironment.getApplication())

    /**
     * The newest dialog fragment is the one just opened; throws if none exists or its dialog is
     * not yet created.
     */
    private fun picker(scene: FieldRecordScene): Dialog =
        scene.childFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog!!

    @Test
    fun showsPicksClearsAndSavesDatesTimesAndDurations() {
        val bundle = FieldsHost.openItemsBundle(server)
        val view = FieldsHost.viewRecord(bundle)
        // The last text of each field row is its shown value.
        val shown = listOf("v05", "v06", "v07").map { texts(fieldView(view, it)).last() }
        // The date-time shows date, comma and a time; the date and time fields show only their
        // part in short form.
        assertTrue(shown.toString(), shown[0].startsWith("5/2/24, ") && shown.drop(1) == listOf("5/2/24", "9:00 AM"))

        val edit = FieldsHost.editRecord(bundle)
        // The date picker opens on the stored date; OK stores the picked one.
        click(fieldView(edit, "i06").findViewById(R.id.etInputField))
        picker(edit).findViewById<DatePicker>(R.id.picker).apply {
            // DatePicker months count from zero, so month 4 here is the fifth month of the stored
            // date.
            assertEquals(listOf(2024, 4, 2), listOf(year, month, dayOfMonth))
            // Month 5 is the sixth month, which the saved DateValue below writes as 06.
            updateDate(2024, 5, 15)
        }
        click(picker(edit).findViewById(R.id.tvPositive))
        // Clear empties the time.
        click(fieldView(edit, "i07").findViewById(R.id.etInputField))
        click(picker(edit).findViewById(R.id.tvClear))
        // Once cleared, the field shows its placeholder in place of a value.
        assertEquals(View.VISIBLE, fieldView(edit, "i07").findViewById<View>(R.id.tvInputPlaceholder).visibility)
        // The date-time's time picker changes the time of day only.
        click(fieldView(edit, "i05").findViewById(R.id.etTimeField))
        // Only the hour and minute change; the date part of field 5 keeps its stored day.
        picker(edit).findViewById<TimePicker>(R.id.picker).apply { hour = 14; minute = 30 }
        click(picker(edit).findViewById(R.id.tvPositive))
        // The duration is picked as hours and minutes.
        click(fieldView(edit, "i30").findViewById(R.id.ibSelectIcon))
        // The duration picker is not reached through the scene's fragments, so the latest dialog
        // is used.
        ShadowDialog.getLatestDialog().findViewById<TimePicker>(R.id.picker).apply { hour = 1; minute = 30 }
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive))
        assertTrue(fieldView(edit, "i30").findViewById<TextView>(R.id.tvLabel).text.isNotEmpty())

        FieldsHost.tapSceneButton(bundle, "Save")
        assertEquals("2024-06-15", (savedValue(edit, 6) as DateValue).value)
        assertNull(savedValue(edit, 7))
        // Reads the saved instant in the default time zone, the zone the picker worked in.
        val due = Calendar.getInstance().apply { time = (savedValue(edit, 5) as DateTimeValue).value }
        assertEquals(listOf(14, 30), listOf(due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE)))
        // One hour thirty is 90 minutes times 60,000, so 5,400,000 milliseconds.
        assertEquals(5_400_000L, (savedValue(edit, 30) as NumberValue).value.toLong())
    }
}
