package com.pelvonia.hawking.util.nfc

import android.content.Intent
import android.nfc.NdefMessage
import android.nfc.NfcAdapter

class NdefMessagesParser {

    /**
     * The NDEF messages of a discovered tag; empty for any other intent or a tag without NDEF
     * content.
     */
    fun parse(intent: Intent): List<NdefMessage> {
        if (intent.action !in TAG_ACTIONS) return emptyList()
        return intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)
            ?.filterIsInstance<NdefMessage>()
            ?: emptyList()
    }

    companion object {
        private val TAG_ACTIONS = listOf(
            NfcAdapter.ACTION_NDEF_DISCOVERED,
            NfcAdapter.ACTION_TECH_DISCOVERED,
            NfcAdapter.ACTION_TAG_DISCOVERED
        )
    }
}
