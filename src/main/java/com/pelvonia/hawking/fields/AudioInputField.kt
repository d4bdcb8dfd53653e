/*
 * An audio input field that lets the user record, replay, replace or delete a clip and stores it
 * as an attachment value. Properties set the controller's maximum duration and a filename
 * property. Each incoming value either loads an existing audio attachment into the controller
 * through an AttachmentRetriever or clears the recording. The controller calls back through the
 * Delegate methods for permission requests, confirmation dialogs, finished recordings and state
 * changes. valueView must inflate the recording view before the lazy controller is first touched,
 * because the controller is built from that view.
 */
package com.pelvonia.hawking.fields

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.pelvonia.hawking.R
import com.pelvonia.hawking.audio.record.AudioRecordingController
import com.pelvonia.hawking.audio.record.AudioRecordingView
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.Property
import com.pelvonia.hawking.model.property.integerValueForKey
import com.pelvonia.hawking.model.property.propertyForKey
import com.pelvonia.hawking.scenes.BusyReason
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.AttachmentUtil
import com.pelvonia.hawking.util.dialog.AlertManager
import com.pelvonia.hawking.util.permissions.Permissions
import com.pelvonia.hawking.util.permissions.permissionsGranted
import com.pelvonia.hawking.util.permissions.requestPermissions
import com.pelvonia.hawking.util.retriever.AttachmentRetriever
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.AttachmentValue
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value
import com.pelvonia.synkron.util.Either
import pub.devrel.easypermissions.AfterPermissionGranted
import java.io.File

class AudioInputField(fieldDef: RecordSceneFieldDef, recordId: GlobalId?, values: MutableValues, flag: Field.Flag,
                      scene: FieldRecordScene, context: SceneCollectionContext)
    : AbstractInputField(fieldDef, recordId, values, flag, scene, context),
    AudioRecordingController.Delegate {

    /**
     * Assigning this disposes the previous retriever first, so setting it to null releases the
     * retriever still held for an earlier value.
     */
    private var attachmentRetriever: AttachmentRetriever? = null
        set(value) {
            field?.dispose()
            field = value
        }

    /**
     * Null when the field definition has no filename property; the default name is then passed
     * alongside it wherever a filename is built.
     */
    private var filename: Property? = null

    private lateinit var recordingView: AudioRecordingView

    /**
     * The first access reads recordingView, so it throws if valueView has not run yet; this also
     * applies to applyProperties.
     */
    private val controller: AudioRecordingController by lazy {
        AudioRecordingController(scene.requireActivity(), recordingView)
    }

    companion object {
        private const val DEFAULT_FILENAME = "audio"
        private const val DEFAULT_FILE_EXTENSION = "mp4"
    }

    override val missingMessage: String
        get() = scene.getString(R.string.audio_input_missing_value)

    override val requiresPermission: Boolean
        get() = true

    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)

        // Falls back to 60 when the property is absent.
        controller.maximumRecordingDuration =
            properties.integerValueForKey(RecordSceneFieldPropertyKey.maximumDuration, 60)
        filename = properties.propertyForKey(RecordSceneFieldPropertyKey.filename)
    }

    override fun applyValueWithDefaultValue(value: Value?) {
        // Any retriever tied to the previous value is disposed before a new one can be created.
        attachmentRetriever = null
        if (value is AttachmentValue) {
            // An attachment with a non-audio content type creates no retriever and leaves the
            // controller's current record as it is.
            if (value.contentType.startsWith("audio/")) {
                // When the file is available, the callback ignores its first argument and hands
                // the file to the controller for playback.
                val retriever = AttachmentRetriever(context.collection, value.id, { _, file ->
                    controller.setRecord(file)
                })
                attachmentRetriever = retriever
            }
        } else {
            // Any value that is not an attachment, including null, clears the controller's
            // recording.
            controller.deleteRecord()
        }
    }

    override fun updateMetadata() {
        updateFilename(filename, DEFAULT_FILENAME)
    }

    override fun requestRecordingPermissions() {
        if (hasAudioPermission()) {
            permissionsGranted()
        } else {
            // Request code 116 must match @AfterPermissionGranted(116) on permissionsGranted, so
            // that EasyPermissions invokes it once the user grants access.
            requestPermissions(scene as Fragment, Permissions.PERMISSIONS_RECORD_AUDIO, 116, scene.getString(R.string.audio_record_field_rationale))
        }
    }

    /**
     * Only OK lets the controller go on with the override; Cancel keeps the existing record.
     */
    override fun requestConfirmingRecordOverride() {
        scene.alertManager.presentQuestionDialog(scene.getString(R.string.app_name),
                scene.getString(R.string.audio_record_field_confirm_override),
                scene.getString(R.string.audio_record_field_confirm_override_button),
                scene.getString(R.string.btn_cancel),
                object : AlertManager.QuestionInteractionListener {
                    override fun onOkPressed() {
                        controller.onRecordOverrideConfirmed()
                    }

                    override fun onCancelPressed() {
                        // Do nothing
                    }
                })
    }

    /**
     * OK runs the private deleteRecord, which clears both the controller's recording and the
     * stored value.
     */
    override fun requestConfirmingRecordDelete() {
        scene.alertManager.presentQuestionDialog(scene.getString(R.string.app_name),
                scene.getString(R.string.audio_record_field_confirm_delete),
                scene.getString(R.string.delete_action),
                scene.getString(R.string.btn_cancel),
                object : AlertManager.QuestionInteractionListener {
                    override fun onOkPressed() {
                        deleteRecord()
                    }

                    override fun onCancelPressed() {
                        // Do nothing
                    }
                })
    }

    override fun onRecordingCompleted(record: File) {
        val maxSize = context.applicationContext.applicationDef.maxAttachmentSize
        // The check is strictly greater-than, so a file exactly maxSize bytes long is accepted,
        // while one byte more is rejected and discarded.
        if (record.length() > maxSize) {
            scene.alertManager.presentAlertDialog(scene.getString(R.string.audio_record_field_file_too_large_title),
                    scene.getString(R.string.audio_record_field_file_too_large_message))
            deleteRecord()
        } else {
            // The local name shadows the property. It is resolved against propertyContext, with
            // "audio" as the default name and "mp4" as the extension, and the content type is
            // always audio/mp4.
            val filename = AttachmentUtil.filename(filename?.to(propertyContext), DEFAULT_FILENAME, DEFAULT_FILE_EXTENSION)
            setValue(AttachmentValue(filename, "audio/mp4", record))
        }
    }

    /**
     * Only Playing and Recording report the field as active to the delegate; every other state is
     * ignored.
     */
    override fun onStateChanged(state: AudioRecordingController.State) {
        when (state) {
            is AudioRecordingController.State.Playing,
            is AudioRecordingController.State.Recording -> {
                delegate?.fieldDidBecomeActive(this)
            }
            else -> {}
        }
    }

    /**
     * Left(Unit) means not busy. Only an ongoing recording yields Right with a reason; playback
     * does not block.
     */
    override fun isBusy(): Either<Unit, BusyReason> {
        return if (controller.state is AudioRecordingController.State.Recording) {
            Either.Right(
                    BusyReason(
                            title = scene.getString(R.string.audio_record_field_is_recording_title, fieldDef.label),
                            message = scene.getString(R.string.audio_record_field_is_recording_message)
                    )
            )
        } else {
            Either.Left(Unit)
        }
    }

    private fun hasAudioPermission(): Boolean {
        // The fully qualified name separates this top-level check from the private no-argument
        // permissionsGranted callback below.
        return com.pelvonia.hawking.util.permissions.permissionsGranted(scene.requireContext(), Permissions.PERMISSIONS_RECORD_AUDIO)
    }

    @AfterPermissionGranted(116)
    private fun permissionsGranted() {
        controller.onPermissionsGranted()
    }

    override fun valueView(inflater: LayoutInflater): View {
        // The view is inflated only once and reused on later calls; passing contentView with
        // attachToRoot false only supplies layout parameters.
        if (!::recordingView.isInitialized) {
            recordingView = inflater.inflate(R.layout.field_audio_input, contentView as ViewGroup, false) as AudioRecordingView
        }
        // Registering the delegate here is what routes controller callbacks to this field; it may
        // also be the first access that creates the lazy controller.
        controller.delegate = this
        return recordingView
    }

    override fun preferredValueHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun deactivate() {
        super.deactivate()
        // Asks the controller to stop whenever the field is deactivated.
        controller.stop(true)
    }

    private fun deleteRecord() {
        controller.deleteRecord()
        // A null value removes the stored attachment.
        setValue(null)
    }

    override fun dispose() {
        super.dispose()
        // Disposes the retriever through the setter.
        attachmentRetriever = null
    }
}
