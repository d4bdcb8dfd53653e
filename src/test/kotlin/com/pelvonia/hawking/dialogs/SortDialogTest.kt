/*
 * Robolectric test for the sort dialog opened from an items scene. The helpers find the dialog
 * among the scene's child fragments and a row by its text. They read the sort the scene's
 * collection context now holds. The test checks which orders each column offers, then sorts by
 * tapping a column name and by tapping an order button, and checks the context after each tap.
 */
package com.pelvonia.hawking.dialogs

import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.hawking.R
import com.pelvonia.hawking.dialogs.sortDialog.SortDialog
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.sortAttribute.SortColumn
import com.pelvonia.synkron.model.sortAttribute.SortKey
import com.pelvonia.synkron.model.sortAttribute.SortOrder
import com.pelvonia.testing.FieldsHost
import com.pelvonia.testing.FieldsHost.click
import com.pelvonia.testing.FieldsHost.texts
import com.pelvonia.testing.HawkingHost
import com.pelvonia.testing.ScenesHost
import com.pelvonia.testing.ServerRule
import com.pelvonia.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SortDialogTest {
    @get:Rule
    val server = ServerRule()

    @Before
    fun setUp() = HawkingHost.start(RuntimeEnvironment.getApplication())

    /**
     * Null once the dialog has closed, and also if more than one SortDialog is present.
     */
    private fun dialog(list: Scene) = list.childFragmentManager.fragments.filterIsInstance<SortDialog>().singleOrNull()

    /**
     * Takes the first row whose texts include the name; throws if the dialog is closed or no row
     * matches.
     */
    private fun row(list: Scene, name: String): View =
        dialog(list)!!.requireView().findViewById<RecyclerView>(R.id.rvSortAttributes).children.first { texts(it).contains(name) }

    /**
     * Pairs the sorted column with the order; the cast throws if the sort key is not a column.
     */
    private fun sortedBy(list: Scene) = (list.collectionContext.sortAttribute.key as SortKey.Column).column to list.collectionContext.sortAttribute.order

    @Test
    fun offersTheScenesSortOrdersAndSortsByTheTappedColumn() {
        val bundle = FieldsHost.openItemsBundle(server)
        val list = FieldsHost.topScene(bundle)
        // Waits for all three records, so the dialog opens on a loaded list.
        waitUntil { ScenesHost.localTitles(list).size == 3 }
        click(bundle.findViewById(R.id.btnSort))
        // Each column offers only the orders the scene defines for it.
        assertEquals(listOf(listOf(false, true), listOf(true, false), listOf(true, false)), listOf("Due", "Title", "Amount").map { name ->
            listOf(R.id.btnAsc, R.id.btnDesc).map { row(list, name).findViewById<View>(it).visibility == View.VISIBLE }
        })

        // Tapping another column's name sorts by it, ascending, and the dialog closes itself.
        click(row(list, "Amount").findViewById(R.id.tvSortAttribute))
        // A tapped name sorts ascending by that column with no secondary column.
        assertEquals(SortColumn(LocalId("c0000003"), null) to SortOrder.ascending, sortedBy(list))
        // The dialog dismisses itself asynchronously, hence the wait before it is opened again.
        waitUntil { dialog(list) == null }

        // The default sort comes back with its secondary column.
        click(bundle.findViewById(R.id.btnSort))
        // Due offers only descending, so its descending button brings back the default sort.
        click(row(list, "Due").findViewById(R.id.btnDesc))
        // The default sort keeps its secondary column; the false passed with that column's id
        // belongs to the secondary column.
        assertEquals(SortColumn(LocalId("c0000005"), SortColumn.SecondaryColumn(LocalId("c0000001"), false)) to SortOrder.descending, sortedBy(list))
    }
}
