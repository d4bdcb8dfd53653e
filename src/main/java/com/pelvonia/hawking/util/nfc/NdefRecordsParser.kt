/*
 * Turns NDEF messages into one string by looking only at the first record of the first message.
 * Text records go to the text parser, URI records go to the URI parser, and other kinds yield
 * NOT_SUPPORTED.
 */
package com.pelvonia.hawking.util.nfc

import android.nfc.NdefMessage
import com.pelvonia.hawking.util.nfc.records.NdefRecordTextParser
import com.pelvonia.hawking.util.nfc.records.NdefRecordUriParser
import com.pelvonia.hawking.util.nfc.records.isText
import com.pelvonia.hawking.util.nfc.records.isUri
import com.pelvonia.synkron.util.Either

class NdefRecordsParser {

    fun parse(messages: List<NdefMessage>): Either<NdefError, String> {
        if (messages.isEmpty()) return Either.Left(NdefError.NO_MESSAGES)

        val message = messages.first()
        if (message.records.isEmpty()) return Either.Left(NdefError.NO_RECORDS)

        val firstRecord = message.records.first()

        // Any exception from either record parser becomes INVALID_RECORD instead of propagating to
        // the caller.
        return try {
            when {
                firstRecord.isText() -> Either.Right(NdefRecordTextParser(firstRecord).parse())
                firstRecord.isUri() -> Either.Right(NdefRecordUriParser(firstRecord).parse())
                else -> Either.Left(NdefError.NOT_SUPPORTED)
            }
        } catch (ex: Exception) {
            Either.Left(NdefError.INVALID_RECORD)
        }
    }

}
