/*
 * Exercises the text-like fields of the record view and edit scenes: text, multiline text, number
 * with a spin button, email, phone, URL, password and currency. The first test checks the values
 * shown, refuses a save with invalid values, then saves valid ones. It goes on to check the
 * password masking, the currency format and the next form's suggestions. The second test opens the
 * mail, dial and browser intents from saved view fields. The third sends a touch release to an
 * unfocused field.
 */
package com.pelvonia.hawking.fields

import android.content.Intent
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.Filterable
import com.pelvonia.hawking.R
import com.pelvonia.hawking.scenes.collection.BoxCollectionScene
import com.pelvonia.testing.FieldsHost
import com.pelvonia.testing.FieldsHost.fieldView
import com.pelvonia.testing.FieldsHost.invalidMessage
import com.pelvonia.testing.FieldsHost.texts
import com.pelvonia.testing.HawkingHost
import com.pelvonia.testing.ServerRule
import com.pelvonia.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TextFieldsTest {
    @get:Rule
    val server = ServerRule()

    @Before
    fun setUp() = HawkingHost.start(RuntimeEnvironment.getApplication())

    @Test
    fun showsEditsValidatesAndSavesTextAndKeyboardFields() {
        val bundle = FieldsHost.openItemsBundle(server)
        val view = FieldsHost.viewRecord(bundle)
        // The last text of each field view is taken as its shown value.
        assertEquals(listOf("Buy milk", "2", "Stand-in record"), listOf("v01", "v03", "d01").map { texts(fieldView(view, it)).last() })
        // A field type this client doesn't know shows its label only, not its column's value.
        assertEquals(listOf("Unknown"), texts(fieldView(view, "x01")).filter { it.isNotEmpty() })

        val edit = FieldsHost.editRecord(bundle)
        // Looks the field's EditText up again on each call instead of keeping a reference.
        fun text(id: String) = fieldView(edit, id).findViewById<EditText>(R.id.etTextField)
        assertEquals(listOf("Buy milk", "2", "Two bottles"), listOf("i01", "i03", "i20").map { text(it).text.toString() })

        // Invalid values keep the scene, each field telling why.
        val invalid = mapOf("i01" to "", "i03" to "2000", "i21" to "Me@example", "i22" to "(03) 1234", "i23" to "http://example.com")
        // All the invalid values are set before a single save, so one tap has to flag every field.
        invalid.forEach { (id, value) -> text(id).setText(value) }
        FieldsHost.tapSceneButton(bundle, "Save")
        assertSame(edit, FieldsHost.topScene(bundle))
        // The field id is the assertion message, so a failure names the field that had no invalid
        // message.
        invalid.keys.forEach { assertNotNull(it, invalidMessage(fieldView(edit, it))) }

        mapOf("i01" to "Buy oat milk", "i03" to "2", "i20" to "Three\nbottles", "i21" to "me@example.com", "i22" to "+81 3-1234",
            "i23" to "https://example.com", "i24" to "s3cret", "i29" to "1200").forEach { (id, value) -> text(id).setText(value) }
        // The spin button steps the number up by the field's step.
        ((fieldView(edit, "i03").findViewById<ViewGroup>(R.id.llActionButtonContainer).getChildAt(1)) as ViewGroup).getChildAt(0).performClick()
        FieldsHost.tapSceneButton(bundle, "Save")
        // A valid save leaves the edit scene and returns to the collection.
        assertTrue(FieldsHost.topScene(bundle) is BoxCollectionScene)
        // Values are read back by number in the same order the fields were set above. Field 20
        // keeps its newline.
        assertEquals(listOf("Buy oat milk", "3", "Three\nbottles", "me@example.com", "+81 3-1234", "https://example.com", "s3cret", "1200"),
            listOf(1, 3, 20, 21, 22, 23, 24, 29).map { FieldsHost.savedValue(edit, it)!!.stringValue })

        // The view scene masks the password and formats the currency.
        val saved = FieldsHost.viewRecord(bundle, "Buy oat milk")
        // Only inequality is checked, so any masked form passes.
        assertNotEquals("s3cret", texts(fieldView(saved, "v24")).last())
        // (The JVM's DecimalFormat keeps the locale's fraction digits where Android's drops them for yen.)
        assertTrue(texts(fieldView(saved, "v29")).last().startsWith("¥1,200"))

        // The next form suggests the saved text; a cleared (null) pattern offers every stored value.
        val suggestions = fieldView(FieldsHost.editRecord(bundle), "i01").findViewById<AutoCompleteTextView>(R.id.etTextField).adapter
        // A null constraint asks the adapter's filter for every stored value. Filtering is
        // asynchronous, so its listener sets this flag and the wait polls it.
        var filtered = false
        (suggestions as Filterable).filter.filter(null) { filtered = true }
        waitUntil { filtered }
        // The list holds just the one text saved earlier in this test.
        assertEquals(listOf("Buy oat milk"), (0 until suggestions.count).map { suggestions.getItem(it) })
    }

    @Test
    fun linkOutViewFieldsFireTheirIntents() {
        val bundle = FieldsHost.openItemsBundle(server)
        FieldsHost.viewRecord(bundle)
        val edit = FieldsHost.editRecord(bundle)
        // Each address or number carries a # that a URI parser could take as the start of a
        // fragment.
        mapOf("i21" to "me#1@example.com", "i22" to "+81 3-12#34", "i23" to "https://example.com/a")
            .forEach { (id, value) -> fieldView(edit, id).findViewById<EditText>(R.id.etTextField).setText(value) }
        FieldsHost.tapSceneButton(bundle, "Save")

        val view = FieldsHost.viewRecord(bundle)
        val opened = listOf("v21", "v22", "v23").map {
            FieldsHost.click(fieldView(view, it).findViewById<ViewGroup>(R.id.llFieldContent).getChildAt(0))
            // Pairs each intent's action with its scheme and scheme-specific part. The
            // scheme-specific part leaves out any fragment, so a # read as a fragment delimiter
            // would cut the value short and fail the comparison.
            shadowOf(bundle).nextStartedActivity.let { intent -> intent.action to intent.data!!.run { "$scheme:$schemeSpecificPart" } }
        }
        // An address or number holding a '#' reaches the app whole.
        assertEquals(listOf(Intent.ACTION_SENDTO to "mailto:me#1@example.com", Intent.ACTION_DIAL to "tel:+81 3-12#34",
            Intent.ACTION_VIEW to "https://example.com/a"), opened)
    }

    @Test
    fun keepsTheTextOfAnUnfocusedFieldReleasedAtItsRightEdge() {
        val bundle = FieldsHost.openItemsBundle(server)
        FieldsHost.viewRecord(bundle)
        val edit = FieldsHost.editRecord(bundle)
        fun text(id: String) = fieldView(edit, id).findViewById<EditText>(R.id.etTextField)
        val title = text("i01")
        // Focus moves to another field first, so the title is unfocused when touched, as the next
        // line asserts.
        text("i03").requestFocus()
        assertFalse(title.hasFocus())
        // A lone ACTION_UP with no DOWN before it, at the last pixel column and half the height.
        // Down and event times are 0 and no meta keys are set.
        title.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, title.width - 1f, title.height / 2f, 0))
        // The title's text must be unchanged by the release.
        assertEquals("Buy milk", title.text.toString())
    }
}
