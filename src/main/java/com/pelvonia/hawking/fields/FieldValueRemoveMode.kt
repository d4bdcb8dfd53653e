/*
 * Gives a field a two-tap removal: the first tap shakes the value image, enlarges and reddens the
 * remove button and asks the field's delegate to mask the scene, and a second tap executes the
 * removal and shrinks the button back. While masked, only a touch on the remove button gets
 * through; any other touch unmasks and leaves confirm mode without removing. Window touches are
 * blocked during each transition and re-enabled when its scale animation ends.
 */
package com.pelvonia.hawking.fields

import android.graphics.Rect
import android.view.MotionEvent
import android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
import android.view.animation.Animation
import android.view.animation.Animation.RELATIVE_TO_SELF
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.pelvonia.hawking.R
import com.pelvonia.hawking.util.shake
import com.pelvonia.hawking.views.MaskTouchEventsViewDelegate

interface FieldValueRemoveMode : MaskTouchEventsViewDelegate {

    /**
     * Set to true or false only when an enter or leave animation finishes, not when it starts.
     */
    var inRemoveConfirmMode: Boolean

    val removeModeField: AbstractField
    val removeModeImageView: ImageView
    val removeModeButton: ImageView
    val removeModeButtonTintColor: Int

    fun executeRemovingValue()

    fun startRemovingValue() {
        if (inRemoveConfirmMode) {
            executeRemovingValue()
            leaveRemoveConfirmMode()
        } else {
            enterRemoveConfirmMode()
            // The delegate masks the scene with this object as the mask delegate, so shouldUnmask
            // and didUnmask below receive the following touches.
            removeModeField.delegate?.fieldWantsToMaskScene(removeModeField, this)
        }
    }

    override fun shouldUnmask(event: MotionEvent): Boolean {
        val r = Rect()
        // A button with no visible area on screen never counts as hit.
        if (!removeModeButton.getGlobalVisibleRect(r)) {
            return false
        }
        return r.contains(event.x.toInt(), event.y.toInt())
    }

    override fun didUnmask() {
        leaveRemoveConfirmMode()
    }

    private fun enterRemoveConfirmMode() {
        // Ignore touches until the animation has finished
        removeModeField.scene.activity?.window?.setFlags(FLAG_NOT_TOUCHABLE, FLAG_NOT_TOUCHABLE)
        removeModeImageView.shake(100, 3) {

            // Scales from 100% to 130% around the button's center, and fillAfter keeps it enlarged
            // after the 300 ms run.
            val scaleAnimation = ScaleAnimation(1f, 1.3f, 1f, 1.3f, RELATIVE_TO_SELF, 0.5f, RELATIVE_TO_SELF, 0.5f)
            scaleAnimation.duration = 300
            scaleAnimation.fillAfter = true
            removeModeButton.startAnimation(scaleAnimation)

            // Posted so the tint runs later on the view's thread, and the null context check skips
            // it once the scene is detached.
            removeModeButton.post {
                removeModeField.scene.context?.let {
                    removeModeButton.setColorFilter(
                        ContextCompat.getColor(it, R.color.removeButtonRedTint)
                    )
                }
            }

            scaleAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    inRemoveConfirmMode = true
                    removeModeField.scene.activity?.window?.clearFlags(FLAG_NOT_TOUCHABLE)
                }

                override fun onAnimationRepeat(animation: Animation) {}

                override fun onAnimationStart(animation: Animation) {}

            })

        }
    }

    private fun leaveRemoveConfirmMode() {
        removeModeField.scene.activity?.window?.setFlags(FLAG_NOT_TOUCHABLE, FLAG_NOT_TOUCHABLE)

        // Shrinks back from 130% to 100%, undoing the enlargement kept by fillAfter.
        val scaleAnimation = ScaleAnimation(1.3f, 1f, 1.3f, 1f, RELATIVE_TO_SELF, 0.5f, RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 300
        removeModeButton.startAnimation(scaleAnimation)

        removeModeButton.post {
            removeModeField.scene.context?.let {
                removeModeButton.setColorFilter(
                    ContextCompat.getColor(it, removeModeButtonTintColor)
                )
            }
        }

        scaleAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                inRemoveConfirmMode = false
                removeModeField.scene.activity?.window?.clearFlags(FLAG_NOT_TOUCHABLE)
            }

            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationStart(animation: Animation) {}

        })
    }

}
