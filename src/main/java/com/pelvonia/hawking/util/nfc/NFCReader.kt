/*
 * Wraps NFC foreground dispatch for one activity. start routes tag intents to that activity, which
 * passes them to onNewIntent. The first nonempty NDEF message list reaches the listener, and then
 * reading stops. isReading makes repeated start or stop calls harmless.
 */
package com.pelvonia.hawking.util.nfc

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.nfc.NdefMessage
import android.nfc.NfcAdapter

class NFCReader(private val activity: Activity) {

    private val adapter: NfcAdapter?

    private val intent: PendingIntent

    private var isReading: Boolean = false

    val isAvailable: Boolean
        get() = adapter != null

    var listener: Listener? = null

    init {
        adapter = NfcAdapter.getDefaultAdapter(activity)
        // SINGLE_TOP delivers tag intents to the running activity instead of a new instance, and
        // FLAG_MUTABLE lets the system add the tag extras.
        this.intent = PendingIntent.getActivity(activity, 0,
                Intent(activity, activity.javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_MUTABLE)
    }

    fun isEnabled(): Boolean = adapter?.isEnabled ?: false

    fun start() {
        if (isEnabled() && !isReading) {
            isReading = true
            adapter?.enableForegroundDispatch(activity, intent, null, null)
        }
    }

    fun stop() {
        if (isReading) {
            isReading = false
            adapter?.disableForegroundDispatch(activity)
        }
    }

    fun onNewIntent(intent: Intent) {
        val parser = NdefMessagesParser()
        val messages = parser.parse(intent)
        // An empty result leaves dispatch on, so reading continues until a tag yields messages.
        if (messages.isNotEmpty()) {
            listener?.onMessagesReceived(messages)
            stop()
        }
    }

    interface Listener {

        fun onMessagesReceived(messages: List<NdefMessage>)
    }
}
