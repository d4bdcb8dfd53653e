package com.pelvonia.hawking.util.nfc.records

import android.nfc.NdefRecord

/**
 * A well-known record of the NFC Forum URI type, or an absolute URI record.
 */
fun NdefRecord.isUri(): Boolean =
    (tnf == NdefRecord.TNF_WELL_KNOWN && type.contentEquals(NdefRecord.RTD_URI)) ||
        tnf == NdefRecord.TNF_ABSOLUTE_URI

class NdefRecordUriParser(private val record: NdefRecord) {

    /**
     * The framework expands the URI identifier code into its prefix. Throws when the record holds
     * no URI.
     */
    fun parse(): String =
        record.toUri()?.toString() ?: throw IllegalArgumentException("The record holds no URI")
}
