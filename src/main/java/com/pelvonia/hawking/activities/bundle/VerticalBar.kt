/*
 * A vertical toolbar view that inflates its own layout and holds a primary scene button, a column
 * of secondary scene buttons, bundles, search and sort buttons, and a scene title and subtitle.
 * initWith must run before setSceneDef or any click, because both read the lateinit scope and
 * delegate. setSceneDef builds the buttons from a SceneDef, and updateSceneButtonsWithContext then
 * hides any whose action needs write access that the record does not allow. On each size change
 * the bar compares its height with its children's heights plus fixed margins, then shrinks the
 * title area and hides search, sort or secondary buttons that would not fit. While attached, it
 * follows the shared NetworkState paused flag to swap the bundles button image.
 */
package com.pelvonia.hawking.activities.bundle

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children

import com.pelvonia.hawking.NetworkState
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.LayoutVerticalBarBinding
import com.pelvonia.hawking.model.SceneActionDef
import com.pelvonia.hawking.model.SceneButtonDef
import com.pelvonia.hawking.model.SceneDef
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.util.PublishSubject

import kotlinx.coroutines.CoroutineScope

class VerticalBar
@JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding = LayoutVerticalBarBinding.inflate(LayoutInflater.from(context), this, true)
    // Set only in initWith, so calling setSceneDef first throws
    // UninitializedPropertyAccessException.
    private lateinit var scope: CoroutineScope
    private lateinit var delegate: Delegate
    // Set by setSceneDef, so that onSizeChanged keeps the secondary column hidden for scenes
    // without secondary buttons, even when there is room.
    private var sceneHasSecondaryButtonDefs = false
    // A non-null handler both marks search as wanted for the fit checks and is what the click
    // listener invokes.
    private var searchHandler: (() -> Unit)? = null
    private var sortHandler: (() -> Unit)? = null

    val primaryButton = binding.btnPrimary
    private val bundlesButton = binding.btnBundles
    private val searchButton = binding.btnSearch
    private val sortButton = binding.btnSort
    private val llSceneInfo = binding.llSceneInfo
    private val tvTitle: TextView = binding.tvSceneTitle
    private val tvSubTitle: TextView = binding.tvSceneSubTitle
    private val secondaryButtons = binding.secondaryButtons

    var title: String
        get() {
            return tvTitle.text.toString()
        }
        set(value) {
            tvTitle.text = value
        }

    var subTitle: String
        get() {
            return tvSubTitle.text.toString()
        }
        set(value) {
            tvSubTitle.text = value
        }

    interface Delegate {
        fun handleSceneButtonAction(sceneButtonDef: SceneButtonDef)
        fun handleBundlesButtonAction()
    }

    // Kept in a field so that the same instance passed to subscribe is later passed to
    // unSubscribe; a null value counts as not paused.
    private val pausedObserver = object : PublishSubject.Subscriber<Boolean> {
        override fun didChange(newValue: Boolean?) {
            updateNetworkState(newValue ?: false)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        NetworkState.default.isPaused.subscribe(pausedObserver)
    }

    override fun onDetachedFromWindow() {
        NetworkState.default.isPaused.unSubscribe(pausedObserver)

        super.onDetachedFromWindow()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // textHeight reads the height that the previous updateTextHeight set, so the search and
        // sort check uses the title height as it was before this call.
        updateTextHeight(childFits())
        updateSearchAndSortButtons(childFits())
        updateSecondaryButtons(secondaryButtonsFits())
    }

    private fun childFits(): Boolean {
        // A strict comparison, so equal height counts as not fitting. Example: height 600, buttons
        // 400, text 120, margins 60 gives 580, which fits.
        return height > buttonsHeight() + textHeight() + marginsSize()
    }

    private fun secondaryButtonsFits(): Boolean {
        // Leaves out the search, sort and bundles buttons, so the secondary column can stay
        // visible when childFits is false.
        return height > primaryButton.height + secondaryButtons.height + textHeight() + marginsSize()
    }

    private fun textHeight(): Int {
        // Uses the assigned layout height, not the measured height, which is the value
        // updateTextHeight writes.
        return llSceneInfo.layoutParams.height
    }

    private fun buttonsHeight(): Int {
        return binding.btnPrimary.height + binding.btnSort.height + searchButton.height + secondaryButtons.height + bundlesButton.height
    }

    private fun marginsSize(): Int {
        return resources.getDimensionPixelSize(R.dimen.general_margin_smaller) +
                resources.getDimensionPixelSize(R.dimen.scene_btn_primary_bottom_margin) +
                resources.getDimensionPixelSize(R.dimen.general_margin_regular) +
                resources.getDimensionPixelSize(R.dimen.general_margin_regular)
    }

    private fun updateTextHeight(fitsOnScreen: Boolean) {
        val viewHeight = if (fitsOnScreen) {
            resources.getDimensionPixelSize(R.dimen.scene_info_max_height)
        } else {
            resources.getDimensionPixelSize(R.dimen.scene_info_min_height)
        }
        // Skips the update when the height is unchanged, because reassigning layoutParams requests
        // a new layout each time onSizeChanged runs.
        if (llSceneInfo.layoutParams.height != viewHeight) {
            updateViewParams(tvTitle, viewHeight)
            updateViewParams(tvSubTitle, viewHeight)
            updateViewParams(llSceneInfo, viewHeight)
        }
    }

    private fun updateViewParams(view: View, height: Int) {
        val params = view.layoutParams
        params.height = height
        // Reassigning the params is what makes the view lay out again; changing the height field
        // alone does not.
        view.layoutParams = params
    }

    private fun updateSecondaryButtons(fitsOnScreen: Boolean) {
        if (sceneHasSecondaryButtonDefs) {
            secondaryButtons.setVisible(fitsOnScreen)
        } else {
            secondaryButtons.setVisible(false)
        }
    }

    private fun updateSearchAndSortButtons(fitsOnScreen: Boolean) {
        // The button is shown only when a handler exists and the bar fits; with no handler it
        // stays hidden whatever the size.
        if (searchHandler != null) {
            binding.btnSearch.setVisible(fitsOnScreen)
        } else {
            binding.btnSearch.setVisible(false)
        }

        if (sortHandler != null) {
            binding.btnSort.setVisible(fitsOnScreen)
        } else {
            binding.btnSort.setVisible(false)
        }
    }

    // The listeners capture this delegate; calling initWith again replaces them.
    fun initWith(scope: CoroutineScope, delegate: Delegate) {
        this.scope = scope
        this.delegate = delegate

        primaryButton.setSingleClickListener {
            // The def is read when the button is clicked, so a later setSceneDef changes what the
            // click sends without adding a new listener.
            primaryButton.sceneButtonDef?.let {
                delegate.handleSceneButtonAction(it)
            }
        }

        bundlesButton.setSingleClickListener {
            delegate.handleBundlesButtonAction()
        }

        searchButton.setSingleClickListener {
            searchHandler?.invoke()
        }

        sortButton.setSingleClickListener {
            sortHandler?.invoke()
        }
    }

    fun setSceneDef(sceneDef: SceneDef) {

        // Clearing both handlers hides search and sort for every new scene until the caller sets
        // them again.
        setSearchButtonHandler(null)
        setSortButtonHandler(null)

        val primaryButtonDef = sceneDef.primaryButtonDef
        if (primaryButtonDef == null) {
            primaryButton.setSceneButtonDef(null, scope)
            // INVISIBLE, unlike GONE, keeps the button's space in the layout.
            primaryButton.visibility = INVISIBLE
        } else {
            primaryButton.setSceneButtonDef(primaryButtonDef, scope)
            primaryButton.visibility = VISIBLE
        }

        if (sceneDef.secondaryButtonDefs.isEmpty()) {
            secondaryButtons.removeAllViews()
            secondaryButtons.visibility = INVISIBLE
            sceneHasSecondaryButtonDefs = false
        } else {
            sceneHasSecondaryButtonDefs = true
            secondaryButtons.visibility = VISIBLE
            secondaryButtons.removeAllViews()
            // Defs are added in reverse, so [A, B, C] become the children C, B, A.
            for (sbd in sceneDef.secondaryButtonDefs.reversed()) {
                val btn = SceneButton(searchButton.context)
                btn.setSceneButtonDef(sbd, scope)
                btn.setSingleClickListener {
                    btn.sceneButtonDef?.let {
                        delegate.handleSceneButtonAction(it)
                    }
                }
                // size the button and add a top margin
                val layoutParams = btn.layoutParams as MarginLayoutParams
                // getDimension returns a float, which toInt truncates; width and height use the
                // same size.
                layoutParams.width = btn.context.resources.getDimension(R.dimen.scene_button_size).toInt()
                layoutParams.height = btn.context.resources.getDimension(R.dimen.scene_button_size).toInt()
                layoutParams.topMargin = searchButton.context.resources.getDimension(R.dimen.general_margin_smaller).toInt()
                btn.layoutParams = layoutParams

                secondaryButtons.addView(btn)
            }
        }
    }

    fun updateSceneButtonsWithContext(context: SceneCollectionContext, record: Record?) {
        // hide buttons whose action needs write access the record doesn't grant
        fun updateSceneButton(record: Record?, context: SceneCollectionContext, btn: SceneButton) {
            // Buttons without a def are left unchanged.
            val sceneButtonDef = btn.sceneButtonDef ?: return
            // Enabled when the action has no needsWriteAccess flag, when there is no record, or
            // when the context allows changing it. A write action on a record that canModifyRecord
            // rejects becomes invisible and unclickable.
            val enabled =
                    !sceneButtonDef.actionDef.flag.contains(SceneActionDef.Flag.needsWriteAccess) ||
                            (record == null || context.canModifyRecord(record))
            btn.isClickable = enabled
            btn.visibility = if (enabled) VISIBLE else INVISIBLE
        }

        updateSceneButton(record, context, primaryButton)
        for (i in 0 until secondaryButtons.childCount) {
            // The cast holds because setSceneDef adds only SceneButton children.
            updateSceneButton(record, context, secondaryButtons.getChildAt(i) as SceneButton)
        }
    }

    fun setPrimaryButtonBusy(busy: Boolean) {
        primaryButton.setBusyState(if (busy) SceneButton.BusyState.BUSY else SceneButton.BusyState.NORMAL)
    }

    // Returns the button so the caller can configure it further.
    fun setSearchButtonHandler(handler: (() -> Unit)?): ImageButton {
        searchHandler = handler
        // Visibility here depends only on the handler; the fit check applies again at the next
        // size change.
        searchButton.setVisible(handler != null)
        return searchButton
    }

    fun setSortButtonHandler(handler: (() -> Unit)?): ImageButton {
        sortHandler = handler
        sortButton.setVisible(handler != null)
        return sortButton
    }

    // The primary button is not included and keeps its own enabled state.
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        bundlesButton.isEnabled = enabled
        searchButton.isEnabled = enabled
        sortButton.isEnabled = enabled

        for (view in secondaryButtons.children) {
            view.isEnabled = enabled
        }
    }

    private fun updateNetworkState(paused: Boolean) {
        // post moves the image swap to the view's message queue, so it runs on the main thread
        // whichever thread calls didChange.
        post {
            binding.btnBundles.setImageResource(
                if (paused) {
                    R.drawable.bundles_button_disconnected
                } else {
                    R.drawable.bundles_button
                }
            )
        }
    }

    fun setMenuButtonVisibility(isNewVersionAvailable: Boolean) {
        // GONE removes the mark's space from the layout when no new version is available.
        binding.newVersionAvailableMark.visibility = if (isNewVersionAvailable) View.VISIBLE else View.GONE
    }

    fun setLocalRecordsIconVisibility(isVisible: Boolean){
        binding.localRecordsIcon.visibility = if(isVisible) View.VISIBLE else View.GONE
    }
}
