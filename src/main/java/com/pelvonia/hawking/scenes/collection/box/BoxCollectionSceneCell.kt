/*
 * A RecyclerView holder whose front layout hosts a subclass-supplied cell view and whose
 * swipe-revealed strip holds edit and delete icons. Each icon appears only when the scene defines
 * that event and the delegate allows it for the bound record. bind swaps in the record and
 * rebuilds the strip, and tapping the front runs the VIEW event. Delete needs two taps: the first
 * hides the other icons and animates its background, the second runs it. setup must run before the
 * first bind or click, since both read sceneDef.
 */
package com.pelvonia.hawking.scenes.collection.box

import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.TransitionDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView

import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.ItemBoxCollectionBinding
import com.pelvonia.hawking.model.CollectionSceneCellDef
import com.pelvonia.hawking.model.EventName
import com.pelvonia.hawking.model.SceneDef
import com.pelvonia.hawking.model.SceneEventDef
import com.pelvonia.hawking.model.SystemEventName
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.hawking.scenes.collection.CollectionScene
import com.pelvonia.hawking.scenes.collection.cellView.CollectionSceneCellView
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.synkron.model.record.Record

/**
 * Subclasses go through the ViewGroup constructor below, which inflates the binding without
 * attaching it to the parent.
 */
abstract class BoxCollectionSceneCell private constructor(private val binding: ItemBoxCollectionBinding) : RecyclerView.ViewHolder(binding.root) {
    /**
     * This must be assigned before any bind, click or swipe, as all of them call it without a
     * check.
     */
    lateinit var delegate: BoxCollectionAdapter.Delegate

    /**
     * Holds the icon waiting for a second tap; null means nothing is pending confirmation.
     */
    private var itemInConfirmationMode: Action? = null
    private lateinit var record: Record
    private lateinit var sceneDef: SceneDef
    val swipeRevealLayout: SwipeRevealLayout = binding.swipeRevealLayout

    constructor(parent: ViewGroup) : this(ItemBoxCollectionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    private val actions: MutableList<Action> = mutableListOf()
    /**
     * Properties initialize in declaration order, so createCellView runs during construction and
     * the init block below then adds its result to the front layout.
     */
    private val cellView: CollectionSceneCellView = createCellView()

    init {
        binding.frontLayout.addView(cellView)
        attachListeners()
    }

    /**
     * It is lazy because it is first needed in setup; the margin is subtracted from both sides of
     * the cell width.
     */
    private val cellMargin by lazy {
        cellView.context.resources.getDimensionPixelSize(R.dimen.cell_margin)
    }

    fun setup(
        context: SceneCollectionContext,
        cellDef: CollectionSceneCellDef,
        cellWidth: Int,
        maximumCellHeight: Int,
        scene: CollectionScene
    ) {
        sceneDef = (scene.sceneDef)
        cellView.setup(
            context = context,
            cellDef = cellDef,
            scene = scene,
            cellWidth = calculatedCellWidth(cellWidth),
            cellHeight = calculatedCellHeight(cellDef, cellWidth, maximumCellHeight)
        )
    }

    /**
     * For example, a 400 px width with a 16 px margin gives 400 - 32 = 368 px.
     */
    private fun calculatedCellWidth(cellWidth: Int): Int = cellWidth - 2 * cellMargin

    /**
     * The default ignores the definition, width and maximum and returns the cell view's own
     * height; subclasses can override it to use them.
     */
    protected open fun calculatedCellHeight(cellDef: CollectionSceneCellDef, cellWidth: Int, maximumHeight: Int): Int {
        return cellView.getCellHeight()
    }

    private fun attachListeners() {
        // A front tap runs VIEW for the bound record only when the scene defines it and the
        // delegate allows it; otherwise it does nothing.
        binding.frontLayout.setSingleClickListener {
            val eventName = EventName.System(SystemEventName.VIEW)
            val eventDef = sceneDef.eventDefForName(eventName)
            if (eventDef != null) {
                if (delegate.canUseEventDef(eventDef, record)) {
                    delegate.invokeAction(
                        eventDef.actionDef,
                        Scene.ActionRecord.Record(record),
                        null,
                        null
                    )
                }
            }
        }

        // Opening passes this cell so the delegate knows which one is open, while closing carries
        // no cell.
        swipeRevealLayout.setSwipeListener(object : SwipeRevealLayout.SimpleSwipeListener() {
            override fun onOpened(view: SwipeRevealLayout) {
                delegate.actionsOpened(this@BoxCollectionSceneCell)
            }

            override fun onClosed(view: SwipeRevealLayout) {
                delegate.actionsClosed()
            }
        })
    }

    fun bind(record: Record) {

        this.record = record
        cellView.bind(record)
        // Old icons and listeners are dropped before new ones are built for this record, and
        // pending confirmation is cleared so it cannot carry over to another record.
        removeActions()
        createActions()
        showActions()
    }

    /**
     * The lambda reads the record field when it runs, so it acts on whatever record is bound at
     * tap time.
     */
    private fun handlerForSceneEventDef(sceneEventDef: SceneEventDef) =
        { delegate.invokeAction(sceneEventDef.actionDef, Scene.ActionRecord.Record(record), null, null) }

    private fun showActions() {
        actions.forEach { action ->
            action.image.setSingleClickListener(this::handleClick)
        }
    }

    private fun removeActions() {
        // Listeners are detached before the icons leave the strip.
        actions.forEach { it.image.setOnClickListener(null) }
        binding.llControls.removeAllViews()
        actions.clear()

        this.itemInConfirmationMode = null
    }

    private fun createActions() {
        // Edit is added before delete, matching the order in which createImage appends their icons
        // to the strip.
        val actions = mutableListOf<Action>()

        val editEventDef = sceneDef.eventDefForName(
            EventName.System(SystemEventName.EDIT)
        )

        if (editEventDef != null && delegate.canUseEventDef(editEventDef, record)) {
            actions.add(
                Action(
                    image = editButton(),
                    confirmation = false,
                    handler = handlerForSceneEventDef(editEventDef)
                )
            )
        }

        val deleteEventDef = sceneDef.eventDefForName(
            EventName.System(SystemEventName.DELETE)
        )

        if (deleteEventDef != null && delegate.canUseEventDef(deleteEventDef, record)) {
            actions.add(
                Action(
                    image = deleteButton(),
                    confirmation = true,
                    handler = handlerForSceneEventDef(deleteEventDef)
                )
            )
        }

        this.actions.addAll(actions)
        // Strip width is icon size times action count: with a 48 px icon and both actions it is 96
        // px, and with none it is 0.
        val width =
            itemView.context.resources.getDimension(R.dimen.box_collection_item_control_icon)
                .toInt() * this.actions.size
        with(binding) {
            llControls.layoutParams = llControls.layoutParams.apply {
                this.width = width
            }
        }
        // With no actions, dragging is locked so an empty strip is never revealed.
        swipeRevealLayout.setLockDrag(actions.isEmpty())
    }

    private fun handleClick(view: View) {
        // The tapped view is matched by identity, and clicks from views not in the list are
        // ignored.
        actions.firstOrNull { it.image === view }?.let { action ->
            if (action.confirmation) {
                // A repeat tap on the pending icon runs it; the first tap only enters
                // confirmation.
                if (itemInConfirmationMode == action) {
                    processAction(action)
                } else {
                    enterConfirmationMode(action)
                }
            } else {
                processAction(action)
            }
        }
    }

    private fun enterConfirmationMode(action: Action) {
        itemInConfirmationMode = action
        // Only the confirming icon stays visible, and the cast below throws unless the icon's
        // background is a TransitionDrawable.
        actions.forEach { it.image.setVisible(it.image == action.image) }
        (action.image.background as TransitionDrawable).startTransition(ANIMATION_DURATION)
    }

    private fun processAction(action: Action) {
        // The delegate hears of the close first, then onMaskPressed runs, and the handler runs
        // last; when confirming, onMaskPressed only reverts confirmation and leaves the swipe
        // open.
        delegate.actionsClosed()
        onMaskPressed()
        action.handler()
    }

    private fun deleteButton() =
        createImage(R.drawable.ic_collection_scene_delete)

    private fun editButton() =
        createImage(R.drawable.ic_collection_scene_edit)

    private fun createImage(@DrawableRes src: Int): ImageView {
        // The icon is inflated with the strip as parent for its layout params but added
        // explicitly, so each call appends exactly one icon.
        val image = LayoutInflater.from(itemView.context)
            .inflate(R.layout.box_collection_cell_action, binding.llControls, false) as ImageView
        binding.llControls.addView(image)
        image.setImageResource(src)
        return image
    }

    fun onAttached() {
        cellView.onAttached()
    }

    fun onDetached() {
        cellView.onDetached()
    }

    /**
     * A press reverts a pending confirmation if there is one; otherwise it closes the swipe with
     * animation.
     */
    fun onMaskPressed() {
        if (itemInConfirmationMode == null) {
            swipeRevealLayout.close(true)
        } else {
            revertConfirmationMode()
        }
    }

    private fun revertConfirmationMode() {
        (itemInConfirmationMode?.image?.background as? TransitionDrawable)?.reverseTransition(
            ANIMATION_DURATION
        )
        // Clearing this lets the next delete tap start a fresh confirmation.
        itemInConfirmationMode = null
        actions.forEach { it.image.setVisible(true) }
    }

    /**
     * Returns true only when the event's x and y, truncated to integers, fall inside the strip's
     * visible rectangle.
     */
    fun isInsideActions(event: MotionEvent): Boolean {
        val bounds = Rect()
        // The point only receives the view's global offset; the visible rect and the event are
        // both in window coordinates, since the touch mask covers the whole window.
        binding.llControls.getGlobalVisibleRect(
            bounds,
            Point(
                0,
                -itemView.context.resources.getDimension(R.dimen.status_bar_offset).toInt()
            )
        )
        return bounds.contains(event.x.toInt(), event.y.toInt())
    }

    /**
     * Implementations run during base construction, when only itemView and its context are ready.
     */
    abstract fun createCellView(): CollectionSceneCellView

    /**
     * handleClick matches actions by icon identity, whereas itemInConfirmationMode == action uses
     * data-class equality over all three fields.
     */
    data class Action(val image: ImageView, val confirmation: Boolean, val handler: () -> Unit)

    companion object {
        /**
         * Milliseconds for the confirmation background transition in both directions.
         */
        private const val ANIMATION_DURATION = 200
    }
}
