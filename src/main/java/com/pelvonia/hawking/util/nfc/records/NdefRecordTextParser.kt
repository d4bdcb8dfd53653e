package com.pelvonia.hawking.util.nfc.records

import android.nfc.NdefRecord

/**
 * A well-known record of the NFC Forum Text type.
 */
fun NdefRecord.isText(): Boolean =
    tnf == NdefRecord.TNF_WELL_KNOWN && type.contentEquals(NdefRecord.RTD_TEXT)

class NdefRecordTextParser(private val record: NdefRecord) {

    /**
     * The status byte gives the encoding (bit 7 set: UTF-16, else UTF-8) and, in its low six bits,
     * the length of the language code that precedes the text. Throws on an empty payload.
     */
    fun parse(): String {
        val payload = record.payload
        val status = payload[0].toInt()
        val charset = if (status and 0x80 != 0) Charsets.UTF_16 else Charsets.UTF_8
        val languageCodeLength = status and 0x3F
        return String(payload, 1 + languageCodeLength, payload.size - 1 - languageCodeLength, charset)
    }
}
