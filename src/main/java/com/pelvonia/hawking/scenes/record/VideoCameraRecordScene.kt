/*
 * Records video with CameraX into a timestamped mp4 file and turns the finished file into an
 * attachment for a new record. setupCaptureUseCase builds the VideoCapture that the shutter
 * handler uses later. Each shutter click either starts a Recording, with a blinking record dot and
 * a running chronometer, or stops the current one. The file is handled only when the Finalize
 * event reaches captureListener. If no pause interrupted the recording, the file is read and
 * checked against the application's maximum attachment size; otherwise it is deleted. isRecording
 * and isInterrupted are the state that links the click handler, pause handling and the listener.
 */
package com.pelvonia.hawking.scenes.record

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.SystemClock
import android.util.Log
import android.util.Rational
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.ImageButton
import androidx.camera.core.UseCase
import androidx.camera.video.FallbackStrategy
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.core.net.toFile
import androidx.core.util.Consumer
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.BindingName
import com.pelvonia.hawking.model.EventName
import com.pelvonia.hawking.model.SceneDef
import com.pelvonia.hawking.model.SystemBindingName
import com.pelvonia.hawking.model.SystemEventName
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.hawking.util.AttachmentUtil
import com.pelvonia.hawking.util.permissions.Permissions
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.value.AttachmentValue
import com.pelvonia.synkron.model.value.Values
import java.io.File

/**
 * A [AbstractCameraRecordScene] specific to video presentation. Provide a shutter button
 * that either starts or stops a [Recording] to create an [AttachmentValue] from a mp4 file.
 */
class VideoCameraRecordScene(
    sceneDef: SceneDef,
    collectionContext: SceneCollectionContext,
    flag: Scene.Flag
) :
    AbstractCameraRecordScene(sceneDef, collectionContext, flag) {
    override val attachmentBindingName: BindingName.System =
        BindingName.System(SystemBindingName.video)
    override val postCaptureEventName: EventName.System =
        EventName.System(SystemEventName.RECORD_VIDEO)
    override val aspectRatio = AbstractCameraRecordScene.CameraAspectRatio(1)
    override val permissionRequired: Pair<Int, List<String>> =
        Pair(115, Permissions.PERMISSIONS_RECORD_VIDEO)

    /** The VideoCapture within set|updateCaptureUseCase. */
    private var videoCapture: VideoCapture<Recorder>? = null

    /** Lazily initialized shutter button, from the controls resource. */
    private lateinit var shutter: ImageButton

    /** Shows the elapsed recording time. */
    private lateinit var recordDuration: Chronometer

    /** True or false according to currentRecording status. */
    private var isRecording: Boolean = false

    /** The [Recording] from the lifetime of the single record flow. */
    private lateinit var currentRecording: Recording

    /** Flag used to indicate potential cancelling of the current [Recording]. */
    private var isInterrupted = false

    /** Blinking animation of the record dot while recording. */
    private var recordDotAnimator: ObjectAnimator? = null

    /**
     * Receives every recording event on mainExecutor but acts only on Finalize, which arrives
     * after a recording has stopped.
     */
    private val captureListener = Consumer<VideoRecordEvent> { event ->
        if (event !is VideoRecordEvent.Finalize) {
            return@Consumer
        }

        val finalize = event as VideoRecordEvent.Finalize

        if (!finalize.hasError()) {
            val savedUri = finalize.outputResults.outputUri

            val videoFile = savedUri.toFile()

            // A pause sets isInterrupted, so a recording cut short by leaving the scene is deleted
            // instead of attached.
            if (!isInterrupted) {
                createRecordFromRecordedVideo(videoFile)
            } else {
                videoFile.delete()
            }
        } else {
            // On error no record is created and no alert is shown; the failure is only logged with
            // its cause.
            val msg = "Video capture failed: ${finalize.cause?.message}"
            Log.e(TAG, msg, finalize.cause)
        }
    }

    /**
     * Cancel any current [Recording].
     */
    override fun onScenePause() {
        super.onScenePause()
        // Stops an active recording and marks it interrupted, so its finished file is deleted
        // rather than attached.
        interruptRecording()
    }

    /**
     * Reset the current [Recording] interruption state;
     */
    override fun onSceneResume() {
        super.onSceneResume()
        // Cleared so that the next recording started after resuming is saved.
        this.isInterrupted = false
    }

    /**
     * Configure a videoCapture.
     */
    override fun setupCaptureUseCase(): UseCase {
        // The recorder tries FHD, then HD, then SD. If none of these is supported, it takes the
        // nearest quality below SD, or one above SD if nothing lower exists.
        val fallbackStrategy = FallbackStrategy.lowerQualityOrHigherThan(Quality.SD)
        val qualitySelector = QualitySelector.fromOrderedList(
            listOf(Quality.FHD, Quality.HD, Quality.SD), fallbackStrategy
        )
        val videoRecorder = Recorder.Builder()
            .setQualitySelector(qualitySelector)
            .setTargetVideoEncodingBitRate(MAX_BITRATE)
            .build()
        // Stored so the shutter handler and updateCaptureUseCase can reach the Recorder. Until
        // this runs, shutter clicks do nothing.
        videoCapture = VideoCapture.withOutput(videoRecorder)
        return videoCapture!!
    }

    /**
     * Here we prepare the lazy variables shutter and recordDuration, used to either capture
     * a [Recording] with recordDuration tracking it.
     */
    override fun setupCameraControls(cameraControlsView: ViewGroup) {
        // Both views must exist in the controls layout; the !! makes a missing id fail here
        // instead of on the first click.
        recordDuration = cameraControlsView.findViewById(R.id.recordDuration)!!
        shutter = cameraControlsView.findViewById(R.id.cameraShutter)!!
        shutter.setSingleClickListener { v ->
            videoCapture?.let { capture ->
                val shutterButton = v as ImageButton
                // isRecording becomes true only in the start branch below, which also assigns
                // currentRecording, so stopRecording finds a recording to stop.
                if (isRecording) {
                    recordDuration.stop()
                    stopRecording()
                    restoreIdleState()
                } else {
                    // Each recording gets its own file in outputDirectory, named from BASENAME and
                    // EXTENSION plus a timestamp.
                    val videoFile = File(outputDirectory,
                        AttachmentUtil.filenameWithTimestamp(BASENAME, EXTENSION))

                    shutterButton.setImageResource(R.drawable.camera_record_stop_button)
                    // Set before the recording starts, so from here on updateCaptureUseCase leaves
                    // the target rotation unchanged.
                    isRecording = true

                    val recordIcon = resources.getDrawable(R.drawable.video_record_dot, null)
                    recordIcon.setBounds(0, 0, recordIcon.intrinsicWidth, recordIcon.intrinsicHeight)

                    recordDuration.setCompoundDrawables(recordIcon, null, null, null)
                    // The record dot fades its alpha from 0 to 255 over 2000 ms, then reverses,
                    // repeating until restoreIdleState cancels it. One full blink takes 4 s.
                    val anim = ObjectAnimator.ofInt(
                        recordDuration.compoundDrawables[0],
                        "alpha",
                        0,
                        0xFF
                    )
                    anim.duration = 2000 // Make your animation faster or slower by changing the duration
                    anim.repeatMode = ValueAnimator.REVERSE
                    anim.repeatCount = ValueAnimator.INFINITE
                    recordDotAnimator = anim
                    anim.start()

                    val options = FileOutputOptions
                        .Builder(videoFile)
                        .build()

                    // Records audio together with video, and sends every event for this recording
                    // to captureListener on mainExecutor.
                    currentRecording = (capture.output as Recorder)
                        .prepareRecording(requireActivity(), options)
                        .withAudioEnabled()
                        .start(mainExecutor, captureListener)

                    // Setting the base to now makes the chronometer count from zero for this
                    // recording.
                    recordDuration.base = SystemClock.elapsedRealtime()
                    recordDuration.start()
                }
            }
        }
    }

    override fun cameraControlsLayout(): Int {
        return R.layout.video_camera_record_scene_controls
    }

    /**
     * The target rotation can't be changed while recording, so it is only updated while idle.
     */
    override fun updateCaptureUseCase(newAspectRatioRational: Rational, surfaceRotation: Int) {
        videoCapture?.let { capture ->
            if (!isRecording) {
                capture.targetRotation = surfaceRotation
            }
        }
    }

    private fun restoreIdleState() {
        // When idle there is no animator, so this only shows the start icon again and removes the
        // record dot.
        recordDotAnimator?.cancel()
        recordDotAnimator = null
        shutter.setImageResource(R.drawable.camera_record_start_button)
        recordDuration.setCompoundDrawables(null, null, null, null)
    }

    private fun interruptRecording() {
        // Without an active recording, only the UI is reset and isInterrupted stays as it was.
        if (isRecording && videoCapture != null){
            this.isInterrupted = true
            stopRecording()
        }
        restoreIdleState()
    }

    private fun stopRecording() {
        // Stopping does not deliver the file directly; it leads to the Finalize event that
        // captureListener handles.
        isRecording = false
        (currentRecording).stop()
        recordDuration.stop()
        // Resets the text to the default string, because stop() alone leaves the last elapsed time
        // on screen.
        recordDuration.text = getString(R.string.record_duration_default_text)
    }

    /**
     * Create an [AttachmentValue] from the recorded video data, or show an error if it is too large.
     */
    private fun createRecordFromRecordedVideo(videoFile: File) {
        // Reads the whole file into memory before the size check; data.size is a count of bytes.
        val data = videoFile.readBytes()
        val maxAttachmentSize =
            collectionContext.applicationContext.applicationMetadata.applicationDef.maxAttachmentSize

        // Example: with a limit of 50,000,000, a 50,000,000-byte file is attached and a
        // 50,000,001-byte file is rejected. A rejected file stays in outputDirectory.
        if (data.size <= maxAttachmentSize) {
            val attachmentValue = AttachmentValue(videoFile.name, CONTENT_TYPE, data)
            createRecordFromAttachmentValue(attachmentValue)
        } else {
            val title = getString(R.string.camera_record_scene_video_too_large_title)
            val message = getString(R.string.camera_record_scene_video_too_large_message)
            alertManager.presentError(title, message)
        }
    }

    companion object {

        private const val TAG = "VideoCameraRecordScene"

        private const val BASENAME = "video"
        private const val EXTENSION = "mp4"
        private const val CONTENT_TYPE = "video/mp4"
        /**
         * Target encoding bitrate in bits per second (9 Mbit/s), passed to the Recorder in
         * setupCaptureUseCase.
         */
        private const val MAX_BITRATE = 9000000

        @JvmStatic
        fun newInstance(
            sceneDef: SceneDef,
            context: SceneCollectionContext,
            record: Record?,
            values: Values?,
            flag: Scene.Flag
        ): VideoCameraRecordScene {
            val scene = VideoCameraRecordScene(sceneDef, context, flag)
            // initialValues is set before the record, so when the record assignment reaches
            // didSetRecord, a null record already has its initial values to build from.
            scene.initialValues = values
            scene.record.value = record
            return scene
        }
    }
}
