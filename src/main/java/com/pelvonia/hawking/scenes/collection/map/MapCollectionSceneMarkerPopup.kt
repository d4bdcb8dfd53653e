/*
 * Row of action buttons shown above a map marker for the scene's view, edit and delete events.
 * applySceneDef must run after delegate is set; it makes one button for each of those events the
 * scene defines, in that fixed order. show asks the delegate which events are usable and hides the
 * other buttons. It then places the popup above the given screen point, or asks the delegate to
 * cancel the popup when no button is usable. Clicks go back through invokeAction, with delete
 * first passing a confirmation dialog.
 */
package com.pelvonia.hawking.scenes.collection.map

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.annotation.DrawableRes
import com.google.common.base.Preconditions
import com.pelvonia.hawking.R
import com.pelvonia.hawking.model.EventName
import com.pelvonia.hawking.model.SceneDef
import com.pelvonia.hawking.model.SceneEventDef
import com.pelvonia.hawking.model.SystemEventName
import com.pelvonia.hawking.util.touch.setSingleClickListener
import kotlin.math.roundToInt

class MapCollectionSceneMarkerPopup @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    interface Delegate {
        fun canUseEventDef(eventDef: SceneEventDef): Boolean
        fun invokeAction(eventDef: SceneEventDef)
        fun cancelPopup()
    }

    /**
     * Must be set before applySceneDef or show, since both check it with Preconditions.checkState
     * and throw IllegalStateException otherwise.
     */
    lateinit var delegate: Delegate

    /**
     * Filled only by applySceneDef; calling that again appends and adds a second set of buttons
     * without removing the first.
     */
    private val markerActions = mutableListOf<MarkerAction>()

    fun applySceneDef(sceneDef: SceneDef) {
        Preconditions.checkState(this::delegate.isInitialized)
        // Local copy, so the click lambdas keep this delegate instance even if the property is
        // reassigned later.
        val delegate = delegate

        var eventDef = sceneDef.eventDefForName(EventName.System(SystemEventName.VIEW))
        eventDef?.let { sceneEventDef ->
            val b = createButton(R.drawable.ic_record_action) {
                delegate.invokeAction(sceneEventDef)
            }
            markerActions.add(MarkerAction(sceneEventDef, b))
        }

        eventDef = sceneDef.eventDefForName(EventName.System(SystemEventName.EDIT))
        eventDef?.let { sceneEventDef ->
            val b = createButton(R.drawable.ic_edit) {
                delegate.invokeAction(sceneEventDef)
            }
            markerActions.add(MarkerAction(sceneEventDef, b))
        }

        eventDef = sceneDef.eventDefForName(EventName.System(SystemEventName.DELETE))
        eventDef?.let { sceneEventDef ->
            val deleteIconDrawable = resources.getDrawable(R.drawable.ic_delete, null).mutate()
            deleteIconDrawable.setTint(Color.RED)
            val b = createButton(R.drawable.ic_delete) {
                // The event runs only on the positive answer; either answer dismisses the dialog.
                AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.delete_action))
                    .setMessage(context.getString(R.string.delete_record_action_confirm))
                    .setIcon(deleteIconDrawable)
                    .setPositiveButton(context.getString(R.string.yes)) { dialogInterface, i ->
                        delegate.invokeAction(sceneEventDef)
                        dialogInterface.dismiss()
                    }
                    .setNegativeButton(context.getString(R.string.no)) { dialogInterface, i ->
                        dialogInterface.dismiss()
                    }
                    .show()
            }
            markerActions.add(MarkerAction(sceneEventDef, b))
        }

        markerActions.forEach {
            addView(it.actionButton)
        }
    }

    fun show(markerScreenPosition: Point) {
        Preconditions.checkState(this::delegate.isInitialized)
        var hasButton = false
        markerActions.forEach {
            // Visibility is recomputed on every show, so a button hidden for one marker can
            // reappear for the next.
            if (delegate.canUseEventDef(it.sceneEventDef)) {
                it.actionButton.visibility = View.VISIBLE
                hasButton = true
            } else {
                it.actionButton.visibility = View.GONE
            }
        }
        if (hasButton) {
            // Posted so that width and height reflect layout after the visibility changes. The
            // popup is centred on the point with its bottom 5 px above it, e.g. point (300, 800)
            // with a 120x48 popup gives left 240 and top 747. The cast requires a RelativeLayout
            // parent.
            this.post {
                val layoutParams = layoutParams as RelativeLayout.LayoutParams
                layoutParams.leftMargin = markerScreenPosition.x - width / 2
                layoutParams.topMargin = markerScreenPosition.y - height - 5
                this@MapCollectionSceneMarkerPopup.layoutParams = layoutParams
                visibility = View.VISIBLE
            }
        } else {
            delegate.cancelPopup()
        }
    }

    fun hide() {
        // INVISIBLE keeps the popup's space in layout, unlike GONE.
        visibility = View.INVISIBLE
    }

    private fun createButton(
        @DrawableRes iconResId: Int, onClickListener: View.OnClickListener
    ): ImageButton {
        val b = ImageButton(context)
        // The dimension is rounded to whole pixels and used for both sides, so each button is
        // square.
        val sizePx = b.resources.getDimension(R.dimen.marker_popup_action_button_size).roundToInt()
        b.layoutParams = LayoutParams(sizePx, sizePx)
        b.background = null
        b.scaleType = ImageView.ScaleType.FIT_XY
        b.setPadding(0, 0, 0, 0)
        b.setImageResource(iconResId)
        b.setSingleClickListener {
            onClickListener.onClick(it)
        }
        return b
    }

    private class MarkerAction(
        val sceneEventDef: SceneEventDef,
        val actionButton: ImageButton
    )
}
