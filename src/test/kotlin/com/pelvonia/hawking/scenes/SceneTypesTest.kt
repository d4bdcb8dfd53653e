/*
 * Walks through each scene class the bundle can open, navigating by scene buttons, and checks that
 * every scene ends up on screen with the expected subtitle. The private shows helper carries the
 * shared checks. It waits for the visible scene to have the given class and asserts that its view
 * is shown. It then branches: UnknownScene must show the unsupported message, every other scene
 * must show the title in tvSceneSubTitle, and box scenes must also list Buy milk. The first test
 * moves forward with Next through a chain of collection scenes and returns with Close. It then
 * opens record scenes from the root, pressing Back after each, and ends on a record's Image and
 * Play scenes. The second test repeats the first steps under a narrow screen qualifier.
 */
package com.pelvonia.hawking.scenes

import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.hawking.R
import com.pelvonia.hawking.activities.BundleActivity
import com.pelvonia.hawking.scenes.collection.BarcodeCollectionScene
import com.pelvonia.hawking.scenes.collection.BoxCollectionScene
import com.pelvonia.hawking.scenes.collection.MapCollectionScene
import com.pelvonia.hawking.scenes.record.BarcodeRecordScene
import com.pelvonia.hawking.scenes.record.CameraRecordScene
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.scenes.record.ImageRecordScene
import com.pelvonia.hawking.scenes.record.VideoCameraRecordScene
import com.pelvonia.hawking.scenes.record.VideoRecordScene
import com.pelvonia.testing.HawkingHost
import com.pelvonia.testing.ScenesHost
import com.pelvonia.testing.ServerRule
import com.pelvonia.testing.waitUntil
import android.widget.TextView
import kotlin.reflect.KClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class SceneTypesTest {
    @get:Rule
    val server = ServerRule()

    @Before
    fun setUp() = HawkingHost.start(RuntimeEnvironment.getApplication())

    /**
     * The visible scene is a [type] titled [title], on screen; a box scene lists the records with its cell kind,
     * the unknown scene says it is not supported.
     */
    private fun shows(activity: BundleActivity, type: KClass<out Scene>, title: String) {
        // Scene changes land later than the tap, so the class is polled for instead of being
        // asserted at once.
        waitUntil { type.isInstance(activity.visibleScene) }
        val scene = activity.visibleScene
        assertTrue(scene.requireView().isShown)
        // An UnknownScene gets no subtitle check; the helper returns straight after its message
        // check, and returning the assertion's Unit is enough.
        if (scene is UnknownScene) return assertTrue(activity.getString(R.string.scene_unknown_message) in ScenesHost.texts(scene.requireView()))
        // The subtitle may be set after the scene appears, so its text is waited for as a string.
        waitUntil { activity.findViewById<TextView>(R.id.tvSceneSubTitle).text.toString() == title }
        // Only box scenes have rvBoxCollection, and the first record can arrive after the subtitle
        // does.
        if (scene is BoxCollectionScene) waitUntil { "Buy milk" in ScenesHost.texts(scene.requireView().findViewById<RecyclerView>(R.id.rvBoxCollection)) }
    }

    @Test
    fun opensEachSceneTypeOfTheBundle() {
        val activity = ScenesHost.openBundle(server)
        ScenesHost.tapSceneButton(activity, "Gallery")
        shows(activity, BoxCollectionScene::class, "Details")
        // The pairs follow the order in which Next reaches the scenes; reordering the bundle's
        // scenes breaks this list.
        listOf(BoxCollectionScene::class to "Images", BoxCollectionScene::class to "Item cells", BoxCollectionScene::class to "Value cells",
            BoxCollectionScene::class to "Custom cells", MapCollectionScene::class to "Map", MapCollectionScene::class to "Image map",
            MapCollectionScene::class to "Track", BarcodeCollectionScene::class to "Scan", BarcodeCollectionScene::class to "Scan and pick"
        ).forEach { (type, title) ->
            ScenesHost.tapSceneButton(activity, "Next")
            shows(activity, type, title)
        }
        // Close leaves the chain of scenes reached with Next and lands back on the root scene,
        // titled Items.
        ScenesHost.tapSceneButton(activity, "Close")
        shows(activity, BoxCollectionScene::class, "Items")

        // Each Triple is a button label, the class it must open and the subtitle; here each label
        // equals its subtitle.
        listOf(Triple("Take photo", CameraRecordScene::class, "Take photo"), Triple("Record video", VideoCameraRecordScene::class, "Record video"),
            Triple("Scan to add", BarcodeRecordScene::class, "Scan to add"), Triple("Other", UnknownScene::class, "Other")
        ).forEach { (button, type, title) ->
            ScenesHost.tapSceneButton(activity, button)
            shows(activity, type, title)
            // Back returns to the root before the next button is tapped, because all four buttons
            // are on the root.
            activity.onBackPressed()
        }

        ScenesHost.tapCell(activity, "Buy milk")
        shows(activity, FieldRecordScene::class, "Buy milk")
        ScenesHost.tapSceneButton(activity, "Image")
        shows(activity, ImageRecordScene::class, "Image")
        activity.onBackPressed()
        ScenesHost.tapSceneButton(activity, "Play")
        shows(activity, VideoRecordScene::class, "Video")
        activity.onBackPressed()
        // Only two Scene fragments remain, the root and the record opened from Buy milk, so each
        // back press removed the scene it closed.
        assertEquals(2, activity.supportFragmentManager.fragments.filterIsInstance<Scene>().size)
    }

    @Test
    @Config(qualifiers = "w150dp-h470dp")
    fun opensASmallCellsBoxSceneOnAScreenNarrowerThanOneCell() {
        val activity = ScenesHost.openBundle(server)
        ScenesHost.tapSceneButton(activity, "Gallery")
        shows(activity, BoxCollectionScene::class, "Details")
        ScenesHost.tapSceneButton(activity, "Next")
        // The Images box scene must still open and show its subtitle at this width.
        shows(activity, BoxCollectionScene::class, "Images")
    }
}
