/*
 * Robolectric test that shows, edits and saves one record's choice fields. It first reads the
 * labels the view scene shows. In the edit scene it then picks single and multiple choices through
 * the picker dialogs, and sets segments, a switch and a slider. After saving it compares the
 * stored values, which for some fields differ from the labels tapped. Single-choice pickers report
 * on the row tap, while multiple-choice pickers report only when closed.
 */
package com.pelvonia.hawking.fields

import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.CompoundButton
import com.pelvonia.hawking.R
import com.pelvonia.hawking.views.SliderView
import com.pelvonia.synkron.model.value.ArrayValue
import com.pelvonia.testing.FieldsHost
import com.pelvonia.testing.FieldsHost.click
import com.pelvonia.testing.FieldsHost.fieldView
import com.pelvonia.testing.FieldsHost.picker
import com.pelvonia.testing.FieldsHost.savedValue
import com.pelvonia.testing.FieldsHost.tapRow
import com.pelvonia.testing.FieldsHost.texts
import com.pelvonia.testing.HawkingHost
import com.pelvonia.testing.ServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChoiceFieldsTest {
    @get:Rule
    val server = ServerRule()

    @Before
    fun setUp() = HawkingHost.start(RuntimeEnvironment.getApplication())

    @Test
    fun showsPicksAndSavesChoicesThroughTheSelectionDialogs() {
        val bundle = FieldsHost.openItemsBundle(server)
        val view = FieldsHost.viewRecord(bundle)
        // Field 18 shows both its value and its label.
        assertTrue(texts(fieldView(view, "v18")).containsAll(listOf("A", "Alpha")))
        assertTrue(texts(fieldView(view, "v11")).contains("red"))

        val edit = FieldsHost.editRecord(bundle)
        // Single choices are reported on the tap.
        click(fieldView(edit, "i18").findViewById<ViewGroup>(R.id.llFieldContent).getChildAt(0))
        tapRow(picker(bundle), "B")
        click(fieldView(edit, "i19").findViewById<ViewGroup>(R.id.llFieldContent).getChildAt(0))
        tapRow(picker(bundle), "Blue")
        click(fieldView(edit, "i32").findViewById<ViewGroup>(R.id.llFieldContent).getChildAt(0))
        // Each single choice opens its picker from the row's first content child, and the tap
        // alone stores it.
        tapRow(picker(bundle), "One")
        // Multiple choices toggle and are reported on close.
        click(fieldView(edit, "i11").findViewById(R.id.touchableArea))
        tapRow(picker(bundle), "blue")
        // A multiple choice is reported only once its picker is closed with tvClose.
        click(picker(bundle).requireView().findViewById(R.id.tvClose))
        click(fieldView(edit, "i12").findViewById(R.id.touchableArea))
        tapRow(picker(bundle), "High")
        click(picker(bundle).requireView().findViewById(R.id.tvClose))
        // Segments, switch and slider.
        click(fieldView(edit, "i25").findViewById<RadioGroup>(R.id.rgRadioGroup).getChildAt(1))
        click(fieldView(edit, "i04").findViewById<CompoundButton>(R.id.sSwitchField))
        val seekBar = fieldView(edit, "i31").findViewById<SliderView>(R.id.slider).findViewById<SeekBar>(R.id.seekBar)
        // Calls the seek bar's listener directly with progress 60, as a user drag would.
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 60, true)

        FieldsHost.tapSceneButton(bundle, "Save")
        // The stored value can differ from the label picked: the Blue row of field 19 stores the
        // colour code, the second segment stores b, and the switch stores true.
        assertEquals(listOf("B", "#0000ff", "b", "true"), listOf(18, 19, 25, 4).map { savedValue(edit, it)!!.stringValue })
        // Fields 32 and 31 store numbers, compared as doubles after going through their string
        // form.
        assertEquals(listOf(1.0, 3.0), listOf(32, 31).map { savedValue(edit, it)!!.nativeValue.toString().toDouble() })
        // Tapping blue adds it to the stored red rather than replacing it.
        assertEquals(listOf("red", "blue"), (savedValue(edit, 11) as ArrayValue).value.map { it.stringValue })
        // Picking High in field 12 stores the number 2.
        assertEquals(listOf(2.0), (savedValue(edit, 12) as ArrayValue).value.map { it.nativeValue.toString().toDouble() })
    }
}
