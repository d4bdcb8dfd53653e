/*
 * Shows the scene's records in a RecyclerView as a grid or a single column, sizing columns only
 * after the view has been measured. setupUI hides the list and registers this scene as a
 * layout-change listener. The first non-zero-height layout builds the adapter and layout manager,
 * adds top padding, scrolls to the first item and reveals the list. A configuration change clears
 * the layout manager and waits for a global layout to run setupUI again, so the same path rebuilds
 * the grid for the new size. Cell action callbacks cover the window with a touch mask while a
 * cell's actions are open.
 */
package com.pelvonia.hawking.scenes.collection

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.SceneBoxCollectionBinding
import com.pelvonia.hawking.model.SceneDef
import com.pelvonia.hawking.model.ScenePropertyKey
import com.pelvonia.hawking.model.property.WidthProperty
import com.pelvonia.hawking.model.property.widthPropertyForKey
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.hawking.scenes.collection.box.BoxCollectionAdapter
import com.pelvonia.hawking.scenes.collection.box.BoxCollectionSceneCell
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.value.Values

class BoxCollectionScene(sceneDef: SceneDef, collectionContext: SceneCollectionContext, flag: Scene.Flag) :
    AbstractCollectionScene(sceneDef, collectionContext, flag),
    BoxCollectionAdapter.Delegate, BoxCollectionAdapter.CollectionDelegate, View.OnLayoutChangeListener {

    companion object {
        /**
         * @param sceneDef SceneDef Collectionの情報を含むSceneDef
         * @param context SceneCollectionContext 絞り込み条件用のContext
         * @param flag Flag Sceneの状態を示すフラグ
         */
        @JvmStatic
        fun newInstance(sceneDef: SceneDef, context: SceneCollectionContext, record: Record?, values: Values?, flag: Scene.Flag) =
            BoxCollectionScene(sceneDef, context, flag).apply {
                // record is inherited state, so it can only be assigned once the scene exists.
                this.record.value = record
            }
    }

    /**
     * At most one mask is attached; actionsOpened removes any previous one before adding a new
     * one.
     */
    private var maskedView: MaskTouchEventsView? = null

    private lateinit var binding: SceneBoxCollectionBinding
    private lateinit var adapter: BoxCollectionAdapter
    /**
     * Read in onCreate, so layout code must not run before onCreate.
     */
    private lateinit var width: WidthProperty
    /**
     * Captured once in onCreate and used only to scale tablet minimum widths.
     */
    private var scale = 1.0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.width = collectionSceneDef.properties.widthPropertyForKey(ScenePropertyKey.width)
        this.scale = resources.configuration.fontScale
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // レイアウト再構築
        binding.rvBoxCollection.removeOnLayoutChangeListener(this)
        // A null layout manager makes the next onLayoutChange rebuild both the adapter and the
        // layout manager.
        binding.rvBoxCollection.layoutManager = null
        binding.rvBoxCollection.viewTreeObserver.removeOnGlobalLayoutListener(boxCollectionGlobalLayoutListener)
        // Removing first keeps the listener from being registered twice when configuration changes
        // arrive in quick succession.
        binding.rvBoxCollection.viewTreeObserver.addOnGlobalLayoutListener(boxCollectionGlobalLayoutListener)
    }

    override fun setupUI() {
        super.setupUI()
        // Kept hidden until onLayoutChange has applied the padding and scroll offset.
        binding.rvBoxCollection.visibility = View.INVISIBLE
        binding.rvBoxCollection.addOnLayoutChangeListener(this)
    }

    private fun numberOfItemsInRow(): Int {
        val minWidth = minimumCellWidth()
        // Before measurement the width can be 0, e.g. phone medium gives 0 / 2 = 0, so one column
        // is used rather than dividing by zero.
        if (minWidth <= 0) return 1
        // Integer division, e.g. 1080 / 300 = 3 items per row, and never fewer than one.
        return maxOf(1, binding.rvBoxCollection.width / minWidth)
    }

    private fun minimumCellWidth(): Int {
        val isTablet = resources.getBoolean(R.bool.isTablet)
        if (isTablet) {
            // タブレット
            return (when (width) {
                WidthProperty.small -> resources.getDimensionPixelSize(R.dimen.cell_minimum_width_small).toFloat()
                WidthProperty.medium -> resources.getDimensionPixelSize(R.dimen.cell_minimum_width_medium).toFloat()
                WidthProperty.large -> resources.getDimensionPixelSize(R.dimen.cell_minimum_width_large).toFloat()
                // Returns from minimumCellWidth directly, so full width is never scaled and yields
                // one item per row.
                WidthProperty.full -> return binding.rvBoxCollection.width
            } * scale).toInt()
        } else {
            // スマートフォン
            return when (width) {
                WidthProperty.small -> requireContext().resources.getDimensionPixelSize(R.dimen.cell_minimum_width_small)
                // Half the list width, so 1080 px gives 540 and two items per row.
                WidthProperty.medium -> binding.rvBoxCollection.width / 2
                WidthProperty.large, WidthProperty.full -> binding.rvBoxCollection.width
            }
        }
    }

    private fun maximumCellHeight(): Int {
        return when (width) {
            // Small and medium cells are capped at a third of the list height, e.g. 1800 px gives
            // 600.
            WidthProperty.small, WidthProperty.medium -> binding.rvBoxCollection.height / 3
            else -> requireContext().resources.getDimensionPixelSize(R.dimen.cell_full_max_height)
        }
    }

    private fun cellWidth(): Int {
        // Leftover pixels stay unused, e.g. 1000 / 3 gives 333 with 1 px to spare.
        return binding.rvBoxCollection.width / numberOfItemsInRow()
    }

    private fun setupAdapter() {
        adapter = BoxCollectionAdapter(this, collectionSceneDef, this, this,
            cellWidth(), maximumCellHeight()
        )
        binding.rvBoxCollection.adapter = adapter
    }

    private fun setupLayoutManager() {
        val itemsInRow = numberOfItemsInRow()
        if (itemsInRow <= 1) {
            binding.rvBoxCollection.layoutManager =
                LinearLayoutManager(activity)
        } else {
            binding.rvBoxCollection.layoutManager = GridLayoutManager(activity, itemsInRow)
        }
        // Posted so the rebind happens after the new layout manager is attached.
        binding.rvBoxCollection.post {
            adapter.notifyDataSetChanged()
        }
    }

    override fun createView(
        inflater: LayoutInflater,
        parent: ViewGroup?
    ): View {
        binding = SceneBoxCollectionBinding.inflate(inflater, parent, false)
        return binding.root
    }

    override val isSearchSupported: Boolean get() = true

    override fun reloadRecordsAnimated(animated: Boolean) {
        // Before the first non-zero layout there is no adapter yet; the adapter built later reads
        // the current data anyway.
        if (::adapter.isInitialized) {
            adapter.notifyDataSetChanged()
        }
    }

    override fun count(): Int {
        return collectionView?.count() ?: 0
    }

    override fun recordAt(position: Int): Record {
        // Unlike count, which falls back to 0, this requires collectionView to be set.
        return collectionView!!.recordAt(position)
    }

    private val boxCollectionGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removed first so that this runs once per configuration change.
            binding.rvBoxCollection.viewTreeObserver.removeOnGlobalLayoutListener(this)
            setupUI()
        }
    }

    override fun actionsOpened(cell: BoxCollectionSceneCell) {
        // リスト部をタッチさせないようにする
        view?.post {
            // Replaces any existing mask so that only one covers the window.
            maskedView?.removeFromParent()
            maskedView = MaskTouchEventsView(requireContext())
            maskedView?.cell = cell
            (activity?.window?.decorView as ViewGroup).addView(maskedView)
        }
    }

    override fun actionsClosed() {
        // タッチ抑止用のマスクを外す
        view?.post {
            // Posted so that it runs after any pending actionsOpened post and the mask is not left
            // behind.
            maskedView?.removeFromParent()
            maskedView = null
        }
    }

    /*
    * 以下のレイアウト変更時に呼ばれるイベント
    *  - 初期表示時
    *  - 回転
    */
    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // 高さが0の間は何もしない
        if (bottom - top == 0) return

        // If the layout manager and the adapter are both present, only the padding and the scroll
        // below are reapplied.
        if (binding.rvBoxCollection.layoutManager != null) {
            if (binding.rvBoxCollection.adapter == null) {
                // リスト再表示を切り替えた場合
                setupAdapter()
                setupLayoutManager()
            }
        } else {
            // 初期表示時 or 回転時
            setupAdapter()
            setupLayoutManager()
        }

        // Top padding is a fraction of the list height, e.g. 1000 px gives 317 px at the bottom
        // scene and 100 px otherwise.
        val factor = if (bundleActivity!!.isSceneAtBottom(this)) {
            0.317
        } else {
            0.1
        }
        val additionalSpace = (factor * binding.rvBoxCollection.height).toInt()
        view.setPadding(0, additionalSpace, 0, 0)
        binding.rvBoxCollection.post {
            // Skips the work if the scene has lost its context before the post runs.
            if (context == null) return@post
            (binding.rvBoxCollection.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, additionalSpace)
            view.visibility = View.VISIBLE
        }
        // One-shot; setupUI registers it again. Zero-height layouts return early and leave it
        // registered.
        view.removeOnLayoutChangeListener(this)
    }
}
