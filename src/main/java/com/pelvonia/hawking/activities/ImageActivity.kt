/*
 * Shows one image full screen, coming from either a local file or an attachment in a collection.
 * present() encodes the source as intent extras and starts this activity with a shared-element
 * transition from the tapped view. onCreate decodes those extras, holds the enter transition until
 * shortly after a source is found, and loads the image. When neither source can be decoded, the
 * activity finishes.
 */
package com.pelvonia.hawking.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.app.ActivityOptionsCompat
import com.pelvonia.hawking.databinding.ActivityImageBinding
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.util.Either
import java.io.File

class ImageActivity : HawkingActivity() {

    companion object {
        private const val EXTRA_IMAGE_FILE = "imageFile"
        private const val EXTRA_COLLECTION_ID = "collectionId"
        private const val EXTRA_ATTACHMENT_ID = "attachmentId"

        /**
         * A Left puts only the absolute file path into the intent. A Right puts the collection id
         * and the attachment id as their string forms.
         */
        fun present(
            activity: Activity,
            image: Either<File, Pair<LocalId, GlobalId>>,
            animateFrom: ImageView
        ) {

            val intent = Intent(activity, ImageActivity::class.java)

            when (image) {
                is Either.Left -> {
                    intent.putExtra(
                        EXTRA_IMAGE_FILE,
                        image.left.absolutePath
                    )
                }
                is Either.Right -> {
                    intent.putExtra(
                        EXTRA_COLLECTION_ID,
                        image.right.first.stringRepresentation
                    )
                    intent.putExtra(
                        EXTRA_ATTACHMENT_ID,
                        image.right.second.stringRepresentation
                    )
                }
            }

            // Animates animateFrom into the new activity under the transition name "imageViewer".
            val options = ActivityOptionsCompat
                .makeSceneTransitionAnimation(
                    activity,
                    animateFrom as View,
                    "imageViewer"
                )

            activity.startActivity(intent, options.toBundle())
        }

    }

    private lateinit var binding: ActivityImageBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.binding = ActivityImageBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Holds the shared-element animation until a source is known; it is released below.
        postponeEnterTransition()

        // The file path wins when present. An attachment needs both ids, and a missing one gives
        // null.
        val content = this.getActivityParam<String>(EXTRA_IMAGE_FILE)?.let {
            Either.Left(File(it))
        } ?: this.getActivityParam<String>(EXTRA_COLLECTION_ID)?.let { collectionId ->
            this.getActivityParam<String>(EXTRA_ATTACHMENT_ID)?.let { attachmentId ->
                Either.Right(Pair(LocalId(collectionId), GlobalId(attachmentId)))
            }
        }

        // Releases the transition 150 ms after posting, which gives the loader a head start. It is
        // never released when content is null.
        if (content != null) {
            binding.ivImageViewer.postDelayed({
                startPostponedEnterTransition()
            }, 150L)
        }

        if (content is Either.Left) {
            binding.ivImageViewer.loadImageFromFile(content.left)
        } else if (content is Either.Right) {
            val collectionId = content.right.first
            val attachmentId = content.right.second

            // With no scene collection context, nothing is loaded and the screen stays open.
            applicationContainer.sceneCollectionContext?.let { context ->
                val collection = if (context.collection.id == collectionId) {
                    context.collection
                } else {
                    // Falls back to a lookup by id, and the !! throws if no collection matches.
                    context.anotherCollectionById(collectionId)!!
                }

                binding.ivImageViewer.loadImageFromAttachment(
                    collection, attachmentId
                )
            }
        } else {
            // Neither source was found, so the activity closes.
            this.finish()
        }

        // Runs in every branch, including after finish().
        binding.ivImageViewer.init(this)
    }

    /**
     * Lets phones rotate this viewer instead of forcing portrait.
     */
    override fun isLandscapeAllowedScreen(): Boolean {
        return true
    }

    /**
     * Uses the dark-icon-free status bar flags, keeping light icons over the image.
     */
    override fun lightStatusBar(): Boolean {
        return false
    }
}
