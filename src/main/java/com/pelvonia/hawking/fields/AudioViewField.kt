/*
 * A read-only field that plays back an audio attachment. applyValue fetches the attachment's file
 * with an AttachmentRetriever and hands it to an AudioPlayingController, which drives the inflated
 * AudioRecordingView. Unlike the input field, the controller registers this field as its delegate
 * when it is created. valueView must run before the controller is first used, because building it
 * reads recordingView.
 */
package com.pelvonia.hawking.fields

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelvonia.hawking.R
import com.pelvonia.hawking.audio.play.AudioPlayingController
import com.pelvonia.hawking.audio.record.AudioRecordingView
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.retriever.AttachmentRetriever
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.AttachmentValue
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value

class AudioViewField(fieldDef: RecordSceneFieldDef, recordId: GlobalId?, values: MutableValues, flag: Field.Flag,
                     scene: FieldRecordScene, context: SceneCollectionContext)
    : AbstractField(fieldDef, recordId, values, flag, scene, context), AudioPlayingController.Delegate {

    /**
     * Assigning this disposes the previous retriever, so a new value or null releases the earlier
     * one.
     */
    private var attachmentRetriever: AttachmentRetriever? = null
        set(value) {
            field?.dispose()
            field = value
        }

    private lateinit var recordingView: AudioRecordingView

    /**
     * The delegate is set once at creation, so playback state changes reach onStateChanged.
     */
    private val controller: AudioPlayingController by lazy {
        AudioPlayingController(recordingView).apply {
            delegate = this@AudioViewField
        }
    }

    override fun valueView(inflater: LayoutInflater): View {
        if (!::recordingView.isInitialized) {
            recordingView = inflater.inflate(R.layout.field_audio_view, contentView as ViewGroup, false) as AudioRecordingView
        }
        return recordingView
    }

    override fun applyValue(value: Value?, reset: Boolean) {
        attachmentRetriever = null
        if (value is AttachmentValue) {
            // A non-audio attachment leaves the player's current record untouched.
            if (value.contentType.startsWith("audio/")) {
                val retriever = AttachmentRetriever(context.collection, value.id, { _, file ->
                    controller.setRecord(file)
                })
                attachmentRetriever = retriever
            }
        } else {
            // A null or non-attachment value clears the player's record.
            controller.setRecord(null)
        }
    }

    override fun dispose() {
        super.dispose()
        // Playback is stopped before the retriever is released.
        controller.stop()
        attachmentRetriever = null
    }

    override fun deactivate() {
        super.deactivate()
        controller.stop()
    }

    override fun preferredValueHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * Only Playing marks the field active; other states are ignored.
     */
    override fun onStateChanged(state: AudioPlayingController.State) {
        when (state) {
            is AudioPlayingController.State.Playing -> {
                delegate?.fieldDidBecomeActive(this)
            }
            else -> {}
        }
    }
}
