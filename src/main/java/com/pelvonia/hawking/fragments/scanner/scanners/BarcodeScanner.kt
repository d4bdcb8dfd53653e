/*
 * Runs ML Kit barcode detection on camera frames for a chosen set of formats and passes on only
 * results confirmed across several frames. The ML Kit client and a BarcodeScannerFilter are built
 * on the first analyze call and reused, so the filter's frame history spans successive calls;
 * destroy closes the client.
 */
package com.pelvonia.hawking.fragments.scanner.scanners

import android.util.Log
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import com.pelvonia.hawking.R
import com.pelvonia.hawking.fragments.scanner.ScannedObject

class BarcodeScanner(
    private val barcodeFormats: IntArray,
    override val scanButtonId: Int
) : Scanner {
    companion object {
        private const val TAG = "BarcodeScanner"
        private const val THROTTLE_INTERVAL = 0L
    }

    override val throttleInterval: Long = THROTTLE_INTERVAL
    override val focusFrameWidthId: Int = R.dimen.code_scan_frame_size
    override val focusFrameHeightId: Int = R.dimen.code_scan_frame_size
    override val showLabel: Boolean = false

    /**
     * Transient, so a deserialized instance starts with null here and builds a new client on its
     * next analyze.
     */
    @Transient
    private var scanner: com.google.mlkit.vision.barcode.BarcodeScanner? = null

    @Transient
    private var filter: BarcodeScannerFilter? = null

    override fun analyze(
        image: InputImage,
        scannedObjectsListener: (List<ScannedObject>) -> Unit,
        completionListener: () -> Unit
    ) {
        // With no formats there is nothing to detect, so the caller is told the frame is done and
        // no client is created.
        if (barcodeFormats.isEmpty()) {
            completionListener()
            return
        }

        val noNullScanner = scanner ?: run {
            val options = BarcodeScannerOptions.Builder().apply {
                // setBarcodeFormats takes one format plus a vararg of the rest, so three formats
                // become the first plus two others.
                if (barcodeFormats.size == 1) {
                    setBarcodeFormats(barcodeFormats.first())
                } else {
                    val first = barcodeFormats.first()
                    val others = barcodeFormats.sliceArray(1 until barcodeFormats.size)
                    setBarcodeFormats(first, *others)
                }
            }.build()
            BarcodeScanning.getClient(options).also { scanner = it }
        }

        val noNullFilter = filter ?: BarcodeScannerFilter().also { filter = it }

        noNullScanner.process(image)
            .addOnSuccessListener { result ->
                scannedObjectsListener(noNullFilter.apply(result).map { BarcodeScannedObject(it) })
            }
            .addOnFailureListener { e ->
                Log.e(TAG, "something went wrong", e)
            }
            .addOnCompleteListener {
                // Runs after either success or failure, so the caller hears of every frame's end.
                completionListener()
            }
    }

    override fun destroy() {
        scanner?.close()
    }
}
