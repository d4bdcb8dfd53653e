/*
 * Checks reference fields against the rule's server. The view scene shows the referenced record's
 * name and a count of referring logs; tapping the count opens collection scene s20 with those
 * logs. In the edit scene, three reference fields are set through pickers, and the test checks the
 * record ids saved for each of them.
 */
package com.pelvonia.hawking.fields

import android.view.ViewGroup
import com.pelvonia.hawking.R
import com.pelvonia.hawking.scenes.collection.BoxCollectionScene
import com.pelvonia.synkron.model.value.ReferenceValue
import com.pelvonia.testing.FieldsHost
import com.pelvonia.testing.FieldsHost.click
import com.pelvonia.testing.FieldsHost.fieldView
import com.pelvonia.testing.FieldsHost.picker
import com.pelvonia.testing.FieldsHost.savedValue
import com.pelvonia.testing.FieldsHost.tapRow
import com.pelvonia.testing.FieldsHost.texts
import com.pelvonia.testing.HawkingHost
import com.pelvonia.testing.ServerRule
import com.pelvonia.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReferenceFieldsTest {
    @get:Rule
    val server = ServerRule()

    @Before
    fun setUp() = HawkingHost.start(RuntimeEnvironment.getApplication())

    @Test
    fun picksReferencesFromAnotherCollectionAndCountsReferrers() {
        val bundle = FieldsHost.openItemsBundle(server)
        val view = FieldsHost.viewRecord(bundle)
        assertTrue(texts(fieldView(view, "v15")).contains("Acme"))
        // One log refers to the record; tapping the count opens the referring logs.
        waitUntil { texts(fieldView(view, "d03")).contains("1 Logs") }
        // The tap goes to the first child of d03's content, after the wait above has seen the
        // count text appear.
        click(fieldView(view, "d03").findViewById<ViewGroup>(R.id.llFieldContent).getChildAt(0))
        val logs = FieldsHost.topScene(bundle) as BoxCollectionScene
        // The opened scene is identified by its scene definition id, not by its title.
        assertEquals("s20", logs.sceneDef.id.stringRepresentation)
        // The wait ends once the opened collection holds exactly the one referring log.
        waitUntil { logs.collectionContext.collectionView()!!.count() == 1 }
        // Back returns to the record view, which editRecord starts from.
        bundle.onBackPressed()

        val edit = FieldsHost.editRecord(bundle)
        click(fieldView(edit, "i15").findViewById(R.id.ibSelectIcon))
        tapRow(picker(bundle), "Globex")
        click(fieldView(edit, "i16").findViewById(R.id.ibSelectIcon))
        // Each picker lists records by its own field's label, so a number and a user name can pick
        // records here.
        tapRow(picker(bundle), "250")
        click(fieldView(edit, "i17").findViewById(R.id.ibSelectIcon))
        tapRow(picker(bundle), "bob")
        assertTrue(texts(fieldView(edit, "i15")).contains("Globex"))

        FieldsHost.tapSceneButton(bundle, "Save")
        val acme = "r00000000000000000000000021"
        val globex = "r00000000000000000000000022"
        // The saved ids show that the 250 row belongs to Globex and the bob row to Acme, so fields
        // 16 and 17 store those records rather than the labels tapped.
        assertEquals(listOf(globex, globex, acme), listOf(15, 16, 17).map { (savedValue(edit, it) as ReferenceValue).recordId.stringRepresentation })
        // A reference's stringValue is the referenced record's name, not its id.
        assertEquals("Globex", savedValue(edit, 15)!!.stringValue)
    }
}
