/*
 * A custom view that shows a scene definition either as an image or, when no image is loaded, as
 * its text label, and hides the icon behind a progress indicator while busy. setSceneButtonDef
 * loads the image in a coroutine on the caller's scope, then hands the chosen content to
 * setSceneButtonDefUpdate. The busy state is shared by both paths: a bitmap that arrives while
 * busy stays invisible until the state returns to normal.
 */
package com.pelvonia.hawking.activities.bundle

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.SceneButtonBinding
import com.pelvonia.hawking.model.SceneButtonDef
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.synkron.util.Either
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SceneButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
	enum class BusyState {
		NORMAL,
		BUSY
	}

	var sceneButtonDef: SceneButtonDef? = null
		private set
	val binding: SceneButtonBinding =
		SceneButtonBinding.inflate(LayoutInflater.from(context), this)

	private var _busyState: BusyState
	val busyState: BusyState
		get() = _busyState

	init {
		layoutParams = LayoutParams(
			LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT
		)

		val t = context.obtainStyledAttributes(attrs, R.styleable.SceneButton)
		// Reads the first attribute of the SceneButton styleable, with 0 meaning none was set, so
		// the default icon is skipped.
		val defaultIcon = t.getResourceId(0, 0)
		t.recycle()

		if (defaultIcon > 0) {
			binding.ivIcon.setImageResource(defaultIcon)
			binding.ivIcon.setVisible(true)
		}

		_busyState = BusyState.NORMAL
	}

	fun setSceneButtonDef(sceneButtonDef: SceneButtonDef?, scope: CoroutineScope) {
		this.sceneButtonDef = sceneButtonDef

		if (sceneButtonDef != null) {
			scope.launch {
				// Show the image if one is available, otherwise fall back to the label
				val image = sceneButtonDef.image()
				// Identity check drops a stale result: if definition A is set, then B, and A's
				// image finishes last, A's image is discarded.
				if (this@SceneButton.sceneButtonDef !== sceneButtonDef) return@launch
				setSceneButtonDefUpdate(this@SceneButton, if (image != null) Either.Right(image) else Either.Left(sceneButtonDef.label))
			}
		} else {
			// A null definition shows an empty label and clears and hides the icon.
			setSceneButtonDefUpdate(this, Either.Left(null))
		}
	}

	fun setBusyState(busyState: BusyState) {
		// Only the two real transitions touch the views, so setting the current state again just
		// stores it.
		if (Pair(_busyState, busyState) == Pair(BusyState.NORMAL, BusyState.BUSY)) {
			binding.ivIcon.visibility = View.INVISIBLE
			binding.pbBusy.visibility = View.VISIBLE
			isClickable = false
		}
		else if (Pair(_busyState, busyState) == Pair(BusyState.BUSY, BusyState.NORMAL)) {
			binding.ivIcon.visibility = View.VISIBLE
			binding.pbBusy.visibility = View.GONE
			isClickable = true
		}
		_busyState = busyState
	}

	private fun setSceneButtonDefUpdate(sceneButton: SceneButton, labelOrIcon: Either<String?, Bitmap>) {
		when (labelOrIcon) {
			is Either.Left -> {
				sceneButton.binding.tvLabel.text = labelOrIcon.left
				sceneButton.binding.tvLabel.setVisible(true)
				sceneButton.binding.ivIcon.setImageDrawable(null)
				sceneButton.binding.ivIcon.setVisible(false)
			}
			is Either.Right -> {
				sceneButton.binding.tvLabel.text = null
				sceneButton.binding.tvLabel.setVisible(false)
				sceneButton.binding.ivIcon.setImageBitmap(labelOrIcon.right)
				// Keeps the icon hidden while busy so only the progress bar shows.
				sceneButton.binding.ivIcon.visibility = if (sceneButton.busyState == BusyState.BUSY) View.INVISIBLE else View.VISIBLE
			}
		}
	}
}
