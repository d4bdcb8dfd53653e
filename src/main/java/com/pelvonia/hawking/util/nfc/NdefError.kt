/*
 * Reasons NdefRecordsParser returns Left instead of a parsed string.
 */
package com.pelvonia.hawking.util.nfc

enum class NdefError {
    NO_MESSAGES,

    NO_RECORDS,

    NOT_SUPPORTED,

    INVALID_RECORD
}
