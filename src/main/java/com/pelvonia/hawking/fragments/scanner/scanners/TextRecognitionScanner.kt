/*
 * Runs ML Kit Latin-script text recognition on camera frames and reports every recognized line as
 * a LineScannedObject. The recognizer client is created on the first analyze call and reused for
 * later frames until destroy closes it. Unlike the barcode scanner, there is no cross-frame
 * filtering here, and it declares a 1000 ms throttle interval.
 */
package com.pelvonia.hawking.fragments.scanner.scanners

import android.util.Log
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.pelvonia.hawking.R
import com.pelvonia.hawking.fragments.scanner.ScannedObject

class TextRecognitionScanner(
    override val scanButtonId: Int
) : Scanner {
    companion object {
        private const val TAG = "TextRecognitionScanner"
        private const val THROTTLE_INTERVAL = 1000L
    }

    override val throttleInterval: Long = THROTTLE_INTERVAL
    override val focusFrameWidthId: Int = R.dimen.text_recognition_frame_width
    override val focusFrameHeightId: Int = R.dimen.text_recognition_frame_height
    override val showLabel: Boolean = true

    /**
     * Transient, so serialization skips it; after deserialization it is null and is recreated on
     * demand.
     */
    @Transient
    private var client: TextRecognizer? = null

    override fun analyze(
        image: InputImage,
        scannedObjectsListener: (List<ScannedObject>) -> Unit,
        completionListener: () -> Unit
    ) {
        val noNullClient = client ?: run {
            val options = TextRecognizerOptions.DEFAULT_OPTIONS
            TextRecognition.getClient(options).also { client = it }
        }

        noNullClient.process(image)
            .addOnSuccessListener { result ->
                scannedObjectsListener(result.textBlocks
                    .flatMap {
                        it.lines
                            .map { elem -> LineScannedObject(elem) }
                    }
                )
            }
            .addOnFailureListener { e ->
                Log.e(TAG, "something went wrong", e)
            }
            .addOnCompleteListener {
                completionListener()
            }
    }

    override fun destroy() {
        client?.close()
    }
}
