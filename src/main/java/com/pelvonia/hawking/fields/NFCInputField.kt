/*
 * Reads a text value from an NFC tag into a clearable label field. applyProperties creates the
 * NFCReader and registers this field as its listener, so it must run before editValue, onNewIntent
 * or onPause touch the lateinit reader. editValue checks that NFC exists and is switched on, then
 * starts the reader and shows a scanning dialog. Incoming intents are forwarded to the reader,
 * which calls onMessagesReceived. That callback stops reading, parses the NDEF messages, and
 * either stores the parsed string or shows an error alert for the kind of failure. isReadingDialog
 * doubles as the scan-in-progress flag shared by start and stop.
 */
package com.pelvonia.hawking.fields

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.nfc.NdefMessage
import android.provider.Settings
import androidx.annotation.CallSuper
import androidx.annotation.UiThread

import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.fields.Field.Flag
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.dialog.AlertManager
import com.pelvonia.hawking.util.nfc.NFCReader
import com.pelvonia.hawking.util.nfc.NdefError
import com.pelvonia.hawking.util.nfc.NdefRecordsParser
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.StringValue
import com.pelvonia.synkron.model.value.Value
import com.pelvonia.synkron.util.Either

@SuppressLint("ViewConstructor")
class NFCInputField(fieldDef: RecordSceneFieldDef, recordId: GlobalId?, values: MutableValues,
                    flag: Flag, scene: FieldRecordScene, context: SceneCollectionContext)
    : AbstractClearableLabelInputField(fieldDef, recordId, values, flag, scene, context), FieldLifeCycle, NFCReader.Listener {

    private lateinit var nfcReader: NFCReader
    /**
     * Non-null only while a scan is running; startReading and stopReading set and clear it
     * together.
     */
    private var isReadingDialog: AlertDialog? = null

    override val missingMessage: String
        get() = scene.getString(R.string.nfc_input_missing_value)

    // MARK: - Properties

    @CallSuper
    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)
        val activity = scene.requireActivity()
        // A new reader, bound to the scene's activity, is built on each applyProperties call.
        nfcReader = NFCReader(activity)
        nfcReader.listener = this
    }

    // MARK: - FieldLifeCycle

    override fun onNewIntent(intent: Intent) {
        // Forwarding the intent lets the reader deliver tag data through onMessagesReceived.
        nfcReader.onNewIntent(intent)
    }

    override fun onPause() {
        // Leaving the screen ends any running scan and closes its dialog.
        stopReading()
    }

    // MARK: - NfcReader.Listener

    override fun onMessagesReceived(messages: List<NdefMessage>) {
        // Reading is stopped and the scanning dialog closed before the result is handled, whether
        // parsing succeeds or fails.
        stopReading()
        val string = NdefRecordsParser().parse(messages)
        when (string) {
            is Either.Right -> updateValue(StringValue(string.right))
            is Either.Left -> {
                // Each NdefError case maps to its own message under one shared error title.
                when (string.left) {
                    NdefError.NO_MESSAGES -> presentError(scene.getString(R.string.nfc_field_error_no_messages))
                    NdefError.NO_RECORDS -> presentError(scene.getString(R.string.nfc_field_error_no_records))
                    NdefError.NOT_SUPPORTED -> presentError(scene.getString(R.string.nfc_field_error_not_supported))
                    NdefError.INVALID_RECORD -> presentError(scene.getString(R.string.nfc_field_error_invalid_record))
                }
            }
        }
    }

    private fun presentError(message: String) {
        scene.alertManager.presentAlertDialog(scene.getString(R.string.nfc_field_error_title), message)
    }

    // MARK: - Overrides

    override fun editValue(value: Value?) {
        // Order matters: a device without NFC gets a plain notice, a device with NFC turned off
        // gets an offer to open settings, and only then does scanning start.
        if (!nfcReader.isAvailable) {
            presentNFCNotAvailable()
        } else if (!nfcReader.isEnabled()) {
            presentNFCSettings()
        } else {
            startReading()
        }
    }

    // MARK: - Private

    @UiThread
    private fun startReading() {
        // A second edit tap while a scan is running is ignored, so the reader is not started
        // twice.
        if (isReadingDialog == null) {
            nfcReader.start()
            isReadingDialog = scene.alertManager.presentAlertDialog(
                fieldDef.label,
                scene.getString(R.string.nfc_field_scanning),
                scene.getString(R.string.btn_cancel),
                object : AlertManager.AlertInteractionListener {

                    // The dialog's only button is labelled Cancel, and pressing it ends the scan.
                    override fun onOkPressed() {
                        stopReading()
                    }
                },
                false
            )
        }
    }

    private fun presentNFCSettings() {
        scene.alertManager.presentQuestionDialog(
            title = fieldDef.label,
            message = scene.getString(R.string.nfc_field_nfc_not_enabled),
            okBtnText = scene.getString(R.string.nfc_field_nfc_open_settings),
            cancelText = scene.getString(R.string.btn_cancel),
            listener = object : AlertManager.QuestionInteractionListener {

                override fun onOkPressed() {
                    // Opens the system NFC settings screen so the user can switch NFC on and tap
                    // edit again.
                    scene.startActivity(Intent(Settings.ACTION_NFC_SETTINGS))
                }
            }
        )
    }

    private fun presentNFCNotAvailable() {
        scene.alertManager.presentAlertDialog(fieldDef.label, scene.getString(R.string.nfc_field_nfc_not_available))
    }

    /**
     * This can be called when no scan is running; the null-safe dismiss then does nothing beyond
     * stopping the reader.
     */
    private fun stopReading() {
        nfcReader.stop()
        isReadingDialog?.dismiss()
        isReadingDialog = null
    }

    override fun editButtonImage(): Int = R.drawable.nfc_field_reader_button
}
