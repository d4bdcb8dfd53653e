package com.pelvonia.testing

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.hawking.R
import com.pelvonia.hawking.activities.BundleActivity
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.value.Value
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * The way to the record scenes of the stand-in's "Items" bundle, as a user goes: sign in as admin and
 * open the bundle (ScenesHost), tap a record's cell (its view scene s11), then its Edit button (the
 * edit scene s12).
 */
object FieldsHost {
    const val BUY_MILK = "r00000000000000000000000011"

    fun openItemsBundle(server: ServerRule): BundleActivity = ScenesHost.openBundle(server)

    fun topScene(activity: BundleActivity): Scene =
        activity.supportFragmentManager.fragments.filterIsInstance<Scene>().last()

    /** Taps the cell of the record titled [title] in the root list: its view scene (s11). */
    fun viewRecord(activity: BundleActivity, title: String = "Buy milk"): FieldRecordScene {
        val list = topScene(activity).requireView().findViewById<RecyclerView>(R.id.rvBoxCollection)
        var cell: View? = null
        waitUntil { list.children.firstOrNull { texts(it).contains(title) }?.also { cell = it } != null }
        click(cell!!.findViewById(R.id.frontLayout))
        return topScene(activity) as FieldRecordScene
    }

    /** The view scene's Edit button: the edit scene (s12) of the same record. */
    fun editRecord(activity: BundleActivity): FieldRecordScene {
        tapSceneButton(activity, "Edit")
        return topScene(activity) as FieldRecordScene
    }

    /** The view of field [fieldId], scrolled into the scene's list. */
    fun fieldView(scene: FieldRecordScene, fieldId: String): View {
        val index = scene.recordSceneDef().fieldDefs.indexOfFirst { it.id.stringRepresentation == fieldId }
        val list = scene.requireView().findViewById<RecyclerView>(R.id.rvFieldsCollection)
        (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, 0)
        waitUntil(5) { list.findViewHolderForAdapterPosition(index) != null }
        return (list.findViewHolderForAdapterPosition(index)!!.itemView as ViewGroup).getChildAt(0)
    }

    fun invalidMessage(fieldView: View): String? =
        fieldView.findViewById<View>(R.id.viewInvalidCollapsible).takeIf { it.visibility == View.VISIBLE }
            ?.let { texts(it).firstOrNull() }

    /** The picker a field presents (AbstractField.presentPicker). */
    fun picker(activity: BundleActivity): DialogFragment = activity.supportFragmentManager.findFragmentByTag("picker") as DialogFragment

    /** Taps the row showing [text] in a selection dialog's list. */
    fun tapRow(dialog: DialogFragment, text: String) {
        val rows = dialog.requireView().findViewById<RecyclerView>(R.id.rvSelection)
        var row: View? = null
        waitUntil { rows.children.firstOrNull { texts(it).contains(text) }?.also { row = it } != null }
        click(row!!)
    }

    /** The texts of the dialog shown last (an alert). */
    fun latestDialogTexts(): List<String> = texts(ShadowDialog.getLatestDialog().window!!.decorView)

    fun tapSceneButton(activity: BundleActivity, label: String) = ScenesHost.tapSceneButton(activity, label)

    /** The stored value of column c00000[column] of the record. */
    fun savedValue(scene: Scene, column: Int, id: String = BUY_MILK): Value? =
        scene.collectionContext.collection.record(GlobalId(id))!!.values.valueForColumnId(LocalId("c%07d".format(column)))

    fun click(view: View) = ScenesHost.click(view)

    fun idle() = ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)

    fun texts(view: View): List<String> = ScenesHost.texts(view)
}
