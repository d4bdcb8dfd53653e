/*
 * Checks user fields against the server's user list. The view scene shows the stored user. In the
 * edit scene, the single-user field i10 gets one user and the multi-user field i13 gets two, both
 * chosen through the picker. The saved values and a freshly opened view scene are then checked.
 */
package com.pelvonia.hawking.fields

import android.view.ViewGroup
import com.pelvonia.hawking.R
import com.pelvonia.synkron.model.value.ArrayValue
import com.pelvonia.synkron.model.value.UserValue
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

@RunWith(RobolectricTestRunner::class)
class UserFieldsTest {
    @get:Rule
    val server = ServerRule()

    @Before
    fun setUp() = HawkingHost.start(RuntimeEnvironment.getApplication())

    @Test
    fun showsPicksAndSavesUsersFromTheServersUserList() {
        val bundle = FieldsHost.openItemsBundle(server)
        val view = FieldsHost.viewRecord(bundle)
        assertTrue(texts(fieldView(view, "v10")).contains("admin"))

        val edit = FieldsHost.editRecord(bundle)
        click(fieldView(edit, "i10").findViewById<ViewGroup>(R.id.llFieldContent).getChildAt(0))
        tapRow(picker(bundle), "bob")
        assertTrue(texts(fieldView(edit, "i10")).contains("bob"))
        // The multi-user picker stays open between taps, so both users are tapped in the same
        // picker and tvClose dismisses it.
        click(fieldView(edit, "i13").findViewById(R.id.touchableArea))
        tapRow(picker(bundle), "bob")
        tapRow(picker(bundle), "admin")
        click(picker(bundle).requireView().findViewById(R.id.tvClose))

        FieldsHost.tapSceneButton(bundle, "Save")
        assertEquals("u0000002", (savedValue(edit, 10) as UserValue).user.id.jsonValue)
        // The ids are sorted before the comparison, so the order of the saved array does not
        // matter.
        assertEquals(listOf("u0000001", "u0000002"), (savedValue(edit, 13) as ArrayValue).value.map { (it as UserValue).user.id.jsonValue }.sorted())
        val members = FieldsHost.viewRecord(bundle)
        // Read from a newly opened view scene, so both names come from the saved record.
        assertTrue(texts(fieldView(members, "v13")).containsAll(listOf("admin", "bob")))
    }
}
